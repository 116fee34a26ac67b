/*
 * Signs in through Facebook and Twitter accounts set by useAccount. A first sign-in must prefill
 * the user from the account and open the matching registration screen, registration must reach the
 * photo step, and signing in again with the same account must go home as the same user. With no
 * account set nothing opens, and with no network a toast is shown.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.parse.ParseFacebookUtils;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.zenvovan.tabview.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Facebook and Twitter sign-in, first time and returning. */
public class SocialSignInTest extends AppTestBase {

	/**
	 * Both accounts are cleared after each test, so the next one starts with none signed in.
	 */
	@After
	public void forgetAccounts() {
		ParseFacebookUtils.useAccount(null, null, null);
		ParseTwitterUtils.useAccount(null, null);
	}

	/**
	 * The first register press must already stop at the date of birth, so full name and gender
	 * have to be filled before this is called.
	 */
	private void finishRegistration(MasterActivity screen, String name) {
		RegisterTest.type(screen, R.id.editText_register_username, name);
		RegisterTest.type(screen, R.id.editText_register_email, name + "@example.org");
		RegisterTest.type(screen, R.id.editText_register_email_confirm, name + "@example.org");
		RegisterTest.register(screen, "Enter your date of birth");
		RegisterTest.pickDate(screen, Calendar.getInstance().get(Calendar.YEAR) - 30, 4, 11);
		RegisterTest.register(screen, "You must accept the terms and conditions");
		click(screen, R.id.textView_terms_and_conditions);
		assertEquals(ActivityLoginRegisterTerms.class.getName(), nextScreen(screen));
		click(screen, R.id.button_accept_terms);
		click(screen, R.id.button_register);
		assertEquals(ActivityLoginRegisterImage.class.getName(), nextScreen(screen));
		// Registration counts as done only when the current user has the new username and no
		// unsaved changes.
		waitFor("the saved user", () -> name.equals(ParseUser.getCurrentUser().getUsername())
				&& !ParseUser.getCurrentUser().isDirty());
	}

	/** A new install started from the launcher: the splash opens the login screen. */
	private ActivityLoginParse launch() {
		// The login screen is started from the intent the splash emitted, as it would be after a
		// launcher start.
		ActivitySplash splash = start(ActivitySplash.class);
		return start(ActivityLoginParse.class, waitForNext(splash));
	}

	/** Signs out, then in again with the same account: the same user goes home. */
	private void returningUserGoesHome(int button) {
		// The object id is kept before logging out so the second sign-in can be shown to reach the
		// same user, not a new one.
		String userId = ParseUser.getCurrentUser().getObjectId();
		ParseUser.logOut();
		ActivityLoginParse login = start(ActivityLoginParse.class);
		click(login, button);
		assertEquals(MainTabActivity.class.getName(), nextScreen(login));
		assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
	}

	@Test
	public void facebookNewcomerRegistersAndReturningUserGoesHome() throws Exception {
		String id = unique("fb");
		ParseFacebookUtils.useAccount(id, "Fay Book", "Female");
		ActivityLoginParse login = launch();

		click(login, R.id.button_facebook_login);
		Intent next = waitForNext(login);
		assertEquals(ActivityLoginRegisterFacebook.class.getName(), next.getComponent().getClassName());
		// The account's name and gender are copied onto the current user before registration
		// opens.
		assertEquals("Fay Book", ParseUser.getCurrentUser().getString("user_fullname"));
		assertEquals("Female", ParseUser.getCurrentUser().getString("user_gender"));

		finishRegistration(start(ActivityLoginRegisterFacebook.class, next), id);
		returningUserGoesHome(R.id.button_facebook_login);
	}

	@Test
	public void twitterNewcomerRegistersAndReturningUserGoesHome() throws Exception {
		String id = unique("tw");
		ParseTwitterUtils.useAccount(id, "@" + id);
		ActivityLoginParse login = launch();

		click(login, R.id.button_twitter_login);
		Intent next = waitForNext(login);
		assertEquals(ActivityLoginRegisterTwitter.class.getName(), next.getComponent().getClassName());
		// Twitter supplies only the screen name, so the test fills the full name and picks item 0,
		// Male, itself.
		assertEquals("@" + id, ParseUser.getCurrentUser().getString("username_screen"));

		ActivityLoginRegisterTwitter register = start(ActivityLoginRegisterTwitter.class, next);
		RegisterTest.type(register, R.id.editText_register_fullname, "Tw Itter");
		click(register, R.id.editText_register_gender);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Male", RegisterTest.text(register, R.id.editText_register_gender));
		finishRegistration(register, id);
		returningUserGoesHome(R.id.button_twitter_login);
	}

	@Test
	public void cancelledSignInStaysAndNoConnectionIsToldOff() {
		ActivityLoginParse login = start(ActivityLoginParse.class);
		// With no account set, both buttons start nothing and the login screen stays.
		click(login, R.id.button_facebook_login);
		click(login, R.id.button_twitter_login);
		assertNull(shadowOf(login).getNextStartedActivity());

		// With no active network, the Twitter button shows a connectivity toast instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(login, R.id.button_twitter_login);
		assertEquals("Internet connectivity is required", ShadowToast.getTextOfLatestToast());
	}
}
