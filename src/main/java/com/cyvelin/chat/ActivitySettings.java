/*
 * Each of the five buttons gets its listener from openOnClick, which starts the given activity;
 * the screen holds no state of its own.
 */
package com.cyvelin.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Settings: the ways to contact us, the block list, the FAQ, the privacy statement and the terms.
 */
public class ActivitySettings extends MasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initActionBar("Settings", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

		openOnClick(R.id.button_settings_ask_question, ActivitySettingsContactUs.class);
		openOnClick(R.id.button_settings_block_list, ActivityBlockList.class);
		openOnClick(R.id.button_settings_faq, ActivitySettingsFAQ.class);
		openOnClick(R.id.button_settings_privacy, ActivitySettingsPrivacy.class);
		openOnClick(R.id.button_settings_terms, ActivityLoginRegisterTerms.class);
	}

	/**
	 * The screen class is final so the anonymous listener can capture it; one helper serves every
	 * button.
	 */
	private void openOnClick(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), screen));
			}
		});
	}
}
