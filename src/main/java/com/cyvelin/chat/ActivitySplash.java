/*
 * Decides where an app launch goes. About a millisecond after onCreate, a Parse user who is signed
 * in and has "user_fullname" gets a fresh last-active time and is sent to MainTabActivity; anyone
 * else goes to ActivityLoginParse, and the splash then finishes. onCreate also resets the stored
 * browsing, distance, visibility and age-range preferences and the "isLoggedOut" flag. Between
 * onStart and onStop a Branch session is open, started from the launching intent's data.
 */
package com.cyvelin.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.StorageBox;
import com.parse.ParseUser;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends Activity {

	/**
	 * Delay in milliseconds for postDelayed, so the routing runnable runs almost at once after
	 * onCreate.
	 */
	private static final int SPLASH_DISPLAY_TIME = 1;
	GoogleAnalyticsTracker tracker;
	private ParseUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Read once here; the runnable tests this captured value, while postLastActiveTime fetches
		// the current user again.
		user = ParseUser.getCurrentUser();
		setupRelaunchDefaults();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (user != null) {
					// A signed-in user without "user_fullname" is routed to login exactly like a
					// signed-out user.
					if (user.has("user_fullname")) {
						postLastActiveTime();
						Intent mainIntent = new Intent(ActivitySplash.this,
								MainTabActivity.class);
						startActivity(mainIntent);
					} else {
						Intent mainIntent = new Intent(ActivitySplash.this,
								ActivityLoginParse.class);
						startActivity(mainIntent);
					}
				} else {
					Intent mainIntent = new Intent(ActivitySplash.this,
							ActivityLoginParse.class);
					startActivity(mainIntent);
				}
				// Finishing here removes the splash from the back stack, so Back on the next
				// screen does not return to it.
				finish(); // Close the splash screen
			}
		}, SPLASH_DISPLAY_TIME);
	}

	private void postLastActiveTime() {
		Date date = new Date();
		ParseUser user = ParseUser.getCurrentUser();
        user.put("user_last_active", date);
        // The save is not awaited, so the main screen starts while it may still be running.
        user.saveInBackground();

	}

	/**
	 * Runs on every launch and overwrites any values the user chose earlier: private browsing off,
	 * view distance 500, visible, and age range 18 to 48.
	 */
	private void setupRelaunchDefaults() {
		// Set base variables
		StorageBox _storage = new StorageBox();
		_storage.setPrivateBrowsing(this, false);
		_storage.setUserViewDistance(500, this);
		_storage.setVisibilityStatus(this, true);
		_storage.setAgeRange(this, 18, 48);
		// Set default relaunch settings

		SharedPreferences pref;
		pref = getSharedPreferences("MyAppy", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isLoggedOut", false);
		// commit writes synchronously before onCreate continues.
		editor.commit();

	}

	@Override
	public void onStart() {
		super.onStart();

		Branch branch = Branch.getInstance(getApplicationContext());

		// The link data comes from getIntent(), which onNewIntent updates, so a later onStart
		// reads the newest link.
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams,
					BranchError error) {
				// Each getString throws if its key is absent, so a link missing "profile_pic" or
				// "description" ends in the catch with no toast, even when "user" is present.
				if (error == null) {
					// params are the deep linked params associated with the
					// link that the user clicked
					try {
						String user = referringParams
								.getString("user");
						String profile = referringParams.getString("profile_pic");
						String description= referringParams.getString("description");
						Toast.makeText(getApplicationContext(), "" + user, 1000).show();
						Log.e("param", "name: " + user + " " +profile + description);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("MyApp", error.getMessage());
				}
			}
		}, this.getIntent().getData(), this);

	}

	@Override
	public void onNewIntent(Intent intent) {
		// Without this, getIntent() would keep returning the intent that first launched the
		// activity.
		this.setIntent(intent);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with initSession in onStart, so each visible period opens and closes one session.
		Branch.getInstance(
				ActivitySplash.this.getApplicationContext()).closeSession();
	}

}
