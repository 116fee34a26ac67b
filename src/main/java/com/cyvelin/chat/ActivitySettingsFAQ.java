/*
 * Sets the FAQ layout and an action bar titled "FAQ"; the screen has no other behaviour.
 */
package com.cyvelin.chat;

import android.os.Bundle;

public class ActivitySettingsFAQ extends MasterActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initActionBar("FAQ", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);
    }
}
