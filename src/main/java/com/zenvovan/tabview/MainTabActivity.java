package com.zenvovan.tabview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cyvelin.chat.MasterActivity;
import com.cyvelin.chat.R;
import com.zenvovan.service.LoggerService;

/**
 * Home: the profile, nearby and contacts tabs, with the dot menu. It starts the background
 * location service.
 */
public class MainTabActivity extends MasterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabview);
		initActionBar(getString(R.string.app_name), ACTIONBAR_NO_BUTTON_VISIBLE, ACTIONBAR_DOT_MENU,
				ACTIONBAR_HOME_VIEW);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), 0));

		startService(new Intent(this, LoggerService.class));
	}

	public void startInviteFacebookFriends() {
		shareInvitation("Invite Facebook Friends");
	}

	public void shareOnTwitter() {
		shareInvitation("Tell a Friend");
	}

	/** Hands an invitation to the app the user picks. */
	private void shareInvitation(String title) {
		Intent invite = new Intent(Intent.ACTION_SEND);
		invite.setType("text/plain");
		invite.putExtra(Intent.EXTRA_TEXT, "Come and chat with me on " + getString(R.string.app_name));
		startActivity(Intent.createChooser(invite, title));
	}
}
