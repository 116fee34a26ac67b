package com.cyvelin.chat;

import android.os.Bundle;

public class ActivitySettingsPrivacy extends MasterActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privicy_statement);
        initActionBar("Privacy", 1, 2, 7);
    }
}
