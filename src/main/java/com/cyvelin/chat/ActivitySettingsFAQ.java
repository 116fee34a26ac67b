package com.cyvelin.chat;

import android.os.Bundle;

public class ActivitySettingsFAQ extends MasterActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initActionBar("FAQ", 1, 2, 7);
    }
}
