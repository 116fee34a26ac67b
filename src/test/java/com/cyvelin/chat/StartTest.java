/*
 * Starts the splash in three states and checks where it sends the user, plus the settings it
 * resets on launch.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.parse.ParseUser;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.TinyDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The splash screen resets the relaunch defaults and routes the user. */
public class StartTest extends AppTestBase {

	@Test
	public void newcomerGoesToLoginAndSeesTheLinksUser() {
		// isLoggedOut true and a view distance of 200, set before launch, must read false and 500
		// after the splash runs.
		new TinyDB(app).putBoolean("isLoggedOut", true);
		new StorageBox().setUserViewDistance(200, app);
		// A view link with user=Ann makes the splash toast that name.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/i?user=Ann&profile_pic=p&description=d"));

		ActivitySplash splash = start(ActivitySplash.class, link);

		assertEquals(ActivityLoginParse.class.getName(), nextScreen(splash));
		assertEquals("Ann", ShadowToast.getTextOfLatestToast());
		assertEquals(false, new TinyDB(app).getBoolean("isLoggedOut"));
		assertEquals(500, new StorageBox().getUserViewDistance(app));
	}

	@Test
	public void registeredUserGoesHome() throws Exception {
		logIn(hostUser(unique("home"), "Male", 30, null));

		ActivitySplash splash = start(ActivitySplash.class);

		assertEquals(MainTabActivity.class.getName(), nextScreen(splash));
		// The splash also stamps user_last_active and saves it; not dirty means the save finished.
		waitFor("the last-active stamp", () -> ParseUser.getCurrentUser().getDate("user_last_active") != null
				&& !ParseUser.getCurrentUser().isDirty());
	}

	@Test
	public void userWithoutAFullNameGoesToLogin() throws Exception {
		JSONObject host = hostUser(unique("half"), "Male", 30, null);
		// A Delete op removes user_fullname, leaving a half-registered user whom the splash sends
		// to login.
		rest("PUT", "/users/" + host.getString("objectId"), new JSONObject().put("user_fullname",
				new JSONObject().put("__op", "Delete")), host.getString("sessionToken"));
		logIn(host);

		assertEquals(ActivityLoginParse.class.getName(), nextScreen(start(ActivitySplash.class)));
	}
}
