/*
 * Tests ActivityLoginParse: signing in against host users, the location requests tied to the
 * screen's start and stop, field validation, and the reset-password dialog. type() fills both
 * fields and presses login, so each call is one attempt. askReset() opens the forgot-password
 * dialog, enters an email and confirms.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;

import com.parse.ParseUser;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.TinyDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Logging in with a nickname and password, and the password reset. */
public class LoginTest extends AppTestBase {

	private static void type(ActivityLoginParse login, String name, String password) {
		((EditText) login.findViewById(R.id.editText_login_username)).setText(name);
		((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
		click(login, R.id.button_login);
	}

	@Test
	public void loginStoresTheUserAndGoesHome() throws Exception {
		JSONObject host = hostUser(unique("log"), "Female", 27, null);
		// the previous user on this device had blocked someone
		logIn(hostUser(unique("prev"), "Male", 30, new JSONObject().put("blocked_users", new JSONArray().put("someone"))));
		// The previous user's local data, including blocked_users, may still be on the device when
		// the next user logs in.
		ParseUser.logOut();
		// The controller is kept so the screen can be stopped and restarted.
		ActivityController<ActivityLoginParse> screen = Robolectric.buildActivity(ActivityLoginParse.class).setup();
		ActivityLoginParse login = screen.get();
		// the screen asks for location updates while it is started, once
		ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// Exactly one network request while started, none after stop, and one again after restart,
		// so requests never pile up.
		waitFor("location updates", () -> location.getLocationRequests(LocationManager.NETWORK_PROVIDER).size() == 1);
		screen.stop();
		waitFor("the stop", () -> location.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
		screen.restart();
		waitFor("location updates again", () -> location.getLocationRequests(LocationManager.NETWORK_PROVIDER).size() == 1);

		type(login, host.getString("username"), "secret");

		assertEquals(MainTabActivity.class.getName(), nextScreen(login));
		assertEquals(host.getString("objectId"), ParseUser.getCurrentUser().getObjectId());
		TinyDB stored = new TinyDB(app);
		assertEquals(host.getString("username"), stored.getString("username_screen"));
		// The stored dob is the age given to hostUser, 27.
		assertEquals("27", stored.getString("dob"));
		// The previous user's blocked list must not carry over.
		assertEquals(0, stored.getList("blocked_users").size());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		JSONObject host = hostUser(unique("bad"), "Male", 30, null);
		ActivityLoginParse login = start(ActivityLoginParse.class);

		type(login, "", "secret");
		// Empty fields are refused on the device, so the message is there at once with no wait.
		assertEquals("You need to enter your nickname to login.", dialogMessage());
		type(login, host.getString("username"), "");
		assertEquals("You need to enter your password to login.", dialogMessage());

		type(login, host.getString("username"), "wrong");
		// A wrong password is refused by the host, and no next screen is started.
		waitFor("the server's answer", () -> dialogMessage().contains("Invalid username/password"));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	private static void askReset(ActivityLoginParse login, String email) {
		click(login, R.id.textView_forgot_password);
		// The latest dialog's view is the email EditText.
		AlertDialog ask = dialog();
		((EditText) shadowOf(ask).getView()).setText(email);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void forgotPasswordMailsTheResetLink() throws Exception {
		JSONObject host = hostUser(unique("forgot"), "Male", 30, null);
		ActivityLoginParse login = start(ActivityLoginParse.class);

		askReset(login, host.getString("email"));
		waitFor("the success dialog", () -> "An email has been sent to reset password".equals(dialogMessage()));
		assertTrue(waitForRecord("mail.log", host.getString("email")).getString("text").contains("request_password_reset"));

		// An empty email still goes to the host, whose error is shown.
		askReset(login, "");
		waitFor("the error dialog", () -> "you must provide an email".equals(dialogMessage()));
	}
}
