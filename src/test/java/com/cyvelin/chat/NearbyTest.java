/*
 * Tests the nearby tab and ActivityGeneralUserProfile. near() builds host fields that place a user
 * some metres north of a point, with a gender and a last-active time. rows() unwraps the adapter
 * behind the pull-to-refresh list, and pullDown() fakes a drag that triggers a refresh. The nearby
 * test seeds one matching user among others that each fail one condition. The profile test checks
 * views, chat, zoom, report, block and a deleted user.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.zenvovan.tabview.MainTabActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The nearby tab and another user's profile. */
public class NearbyTest extends AppTestBase {

	/**
	 * Degrees of latitude per metre, at 111,320 m per degree. For example, 250 m is 250 / 111320 ≈
	 * 0.002246°. Only latitude is shifted, so longitude scale never matters.
	 */
	static final double METRE = 1 / 111320.0;

	static JSONObject near(double[] place, double metresNorth, String gender, int age, long lastActive) throws Exception {
		return new JSONObject().put("user_location", geo(place[0] + metresNorth * METRE, place[1]))
				.put("user_last_active", date(lastActive)).put("user_gender", gender);
	}

	static BaseAdapter rows(ListView list) {
		// This cast fails unless the list's adapter is a HeaderViewListAdapter wrapping a
		// BaseAdapter.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static void pullDown(ListView list) {
		// A down at y 5, a move to y 600 after 50 ms and an up after 100 ms, all sharing one down
		// time.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void nearbyListsOnlyMatchingUsersAndTellsThem() throws Exception {
		double[] here = somewhere();
		long now = System.currentTimeMillis();
		JSONObject me = hostUser(unique("me"), "Male", 30, near(here, 0, "Male", 30, now));
		JSONObject match = hostUser(unique("match"), "Female", 25, near(here, 250, "Female", 25, now));
		// Each extra user differs from the match in one respect: invisible, male, aged 60, active
		// 10 minutes ago, 2000 m away, blocked by me, or blocking me.
		hostUser(unique("hidden"), "Female", 25, near(here, 50, "Female", 25, now).put("user_visible", false));
		hostUser(unique("man"), "Male", 25, near(here, 50, "Male", 25, now));
		hostUser(unique("old"), "Female", 60, near(here, 50, "Female", 60, now));
		hostUser(unique("away"), "Female", 25, near(here, 50, "Female", 25, now - 10 * 60000));
		hostUser(unique("far"), "Female", 25, near(here, 2000, "Female", 25, now));
		JSONObject blocked = hostUser(unique("blocked"), "Female", 25, near(here, 50, "Female", 25, now));
		JSONObject blocker = hostUser(unique("blocker"), "Female", 25, near(here, 50, "Female", 25, now));
		HomeTest.block(me, blocked);
		HomeTest.block(blocker, me);
		hostInstallation(match.getString("email"));
		hostInstallation(blocked.getString("email"));
		hostInstallation(blocker.getString("email"));
		logIn(me);

		MainTabActivity home = start(MainTabActivity.class);
		ListView list = (ListView) home.findViewById(R.id.pull_to_refresh_listview);
		waitFor("the nearby user", () -> rows(list).getCount() == 1);
		ParseUser found = (ParseUser) rows(list).getItem(0);
		assertEquals(match.getString("username"), found.getUsername());
		View row = rows(list).getView(0, null, list);
		String distance = ((TextView) row.findViewById(R.id.textView_user_distance)).getText().toString();
		// Accepts 245 to 255 metres around the 250 m offset.
		assertTrue(distance, distance.matches("2(4[5-9]|5[0-5]) metres"));
		assertEquals("24 - 29 years", ((TextView) row.findViewById(R.id.textView_user_age_range)).getText().toString());

		JSONObject push = waitForRecord("push.log", match.getString("email"));
		assertEquals(me.getString("username") + "  is nearby", push.getJSONObject("data").getString("alert"));
		// every load has answered by now: users blocked either way are neither listed nor told
		settle(2000);
		assertEquals(1, rows(list).getCount());
		String told = records("push.log").toString();
		assertTrue(told, !told.contains(blocked.getString("email")) && !told.contains(blocker.getString("email")));

		row.findViewById(R.id.mainll).performClick();
		Intent profile = waitForNext(home);
		assertEquals(ActivityGeneralUserProfile.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the match's objectId.
		assertEquals(match.getString("objectId"), profile.getStringExtra("_parseUserId"));

		// The newcomer is 100 m away and aged 35. The refresh must list two users, in either
		// order.
		JSONObject newcomer = hostUser(unique("new"), "Female", 35, near(here, 100, "Female", 35, System.currentTimeMillis()));
		pullDown(list);
		waitFor("the refreshed list", () -> rows(list).getCount() == 2);
		assertTrue(newcomer.getString("username").equals(((ParseUser) rows(list).getItem(0)).getUsername())
				|| newcomer.getString("username").equals(((ParseUser) rows(list).getItem(1)).getUsername()));
	}

	/**
	 * Fixed profile extras, including height 170 and smoker true.
	 */
	static Intent profileIntent(JSONObject user) throws Exception {
		return new Intent().putExtra("_parseUserId", user.getString("objectId"))
				.putExtra("_parseUserName", user.getString("username"))
				.putExtra("_parseUserAge", "06/05/1998 01:01:00 AM").putExtra("_parseUserLikes", "tea")
				.putExtra("_parseUserEthnicity", "Mixed").putExtra("_parseUserFigure", "Slim")
				.putExtra("_parseUserHeight", 170).putExtra("_parseUserSmoker", true)
				.putExtra("_parseUserEmail", user.getString("email"));
	}

	@Test
	public void otherUsersProfileCountsOneViewAndBlocksOrReports() throws Exception {
		JSONObject me = hostUser(unique("viewer"), "Male", 30, null);
		JSONObject other = hostUser(unique("viewed"), "Female", 27, null);
		// The host photo is 20 × 30, so the image view reaching height 30 shows that it loaded.
		hostPhoto(other, ProfileTest.photo(20, 30));
		logIn(me);

		ActivityGeneralUserProfile screen = start(ActivityGeneralUserProfile.class, profileIntent(other));
		assertEquals(other.getString("username"), ProfileTest.text(screen, R.id.textView_user_profile_name));
		// 170 cm is 66.93 in, which is 5 ft 6.93 in, shown as 5'7".
		assertEquals("Height: 5'7\" (170 cm)", ProfileTest.text(screen, R.id.textView_user_profile_height));
		assertEquals("Smoker Status: Smoker", ProfileTest.text(screen, R.id.textView_user_profile_smoker));
		assertTrue(ProfileTest.text(screen, R.id.textView_user_profile_age).startsWith("Age: "));
		waitFor("the photo", () -> ProfileTest.shown(screen, R.id.smart_image_users_profile).getHeight() == 30);
		JSONObject view = new JSONObject().put("user", other.getString("objectId")).put("viewer", me.getString("objectId"));
		waitFor("the profile view", () -> hostCount("ProfileViews", view) == 1);
		start(ActivityGeneralUserProfile.class, profileIntent(other));
		SystemClock.sleep(500);
		// A second visit, waited 500 ms, must still leave exactly one ProfileViews row for this
		// pair.
		waitFor("the second visit's lookup", () -> hostCount("ProfileViews", view) == 1);

		click(screen, R.id.button_user_profile_chat);
		Intent chat = waitForNext(screen);
		assertEquals(ActivityGeneralChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(other.getString("email"), chat.getStringExtra("email"));

		click(screen, R.id.smart_image_users_profile);
		ActivityGeneralImageZoomOtherUser zoom = start(ActivityGeneralImageZoomOtherUser.class, waitForNext(screen));
		waitFor("the zoomable photo", () -> ((ImageView) zoom.findViewById(R.id.iv_photo))
				.getScaleType() == ImageView.ScaleType.MATRIX);

		click(screen, R.id.actionbar_right_button);
		// The action-bar menu's neutral button leads to the report text dialog. Sending the report
		// finishes the screen.
		press(AlertDialog.BUTTON_NEUTRAL);
		((EditText) shadowOf(dialog()).getView()).setText("rude words");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		JSONObject report = new JSONObject().put("reporting_on_user", other.getString("objectId"))
				.put("reporting_user", me.getString("objectId")).put("reason", "rude words");
		waitFor("the report", () -> hostCount("ReportUser", report) == 1);

		ActivityGeneralUserProfile again = start(ActivityGeneralUserProfile.class, profileIntent(other));
		click(again, R.id.actionbar_right_button);
		// The positive button of the same dialog blocks the user and closes the profile.
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor("the closed profile", again::isFinishing);
		assertEquals(1, hostCount("BlockedUser", new JSONObject().put("user", me.getString("objectId"))
				.put("blockedUser", other.getString("objectId"))));

		// a user deleted since the list loaded: the profile stays open without a photo
		JSONObject gone = hostUser(unique("gone"), "Female", 27, null);
		// The user deletes itself with its own session token.
		rest("DELETE", "/users/" + gone.getString("objectId"), null, gone.getString("sessionToken"));
		ActivityGeneralUserProfile deleted = start(ActivityGeneralUserProfile.class, profileIntent(gone));
		JSONObject goneView = new JSONObject().put("user", gone.getString("objectId")).put("viewer", me.getString("objectId"));
		waitFor("the view of the deleted user", () -> hostCount("ProfileViews", goneView) == 1);
		settle(500);
		// The name still comes from the intent, and a view is still recorded.
		assertEquals(gone.getString("username"), ProfileTest.text(deleted, R.id.textView_user_profile_name));
	}
}
