/*
 * Tests the background location service under Robolectric. Each test seeds user_location rows
 * through DbHelper and sets the daily-clear stamp in TinyDB. It then creates LoggerService and
 * feeds it a simulated network fix. The first test expects the fix to reach the host as
 * user_location and user_last_active, and to push a nearby alert to exactly one of the three
 * recorded users. The second test expects a logged-out state to save no location, while a stamp
 * more than a day old clears every row and is renewed.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.parse.ParseUser;
import com.zenvovan.service.LoggerService;
import com.zenvovan.utillss.DbHelper;
import com.zenvovan.utillss.TinyDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The background location service. */
public class BackgroundLocationTest extends AppTestBase {

	/** A user_location row, as the nearby tab records one. */
	static void nearbyRow(String email, String gender, int lower, int upper) {
		// Each call opens its own writable database and closes it after one insert. object_id gets
		// a fresh value on every call.
		SQLiteDatabase db = new DbHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("object_id", unique("row"));
		row.put("email", email);
		row.put("lname", 0);
		row.put("gender", gender);
		row.put("lower_range", upper);
		row.put("upper_range", lower);
		row.put("opposite_gender", 1);
		db.insert("user_location", null, row);
		db.close();
	}

	/**
	 * The caller's text is spliced straight into the WHERE clause, so "1 = 1" counts every row.
	 */
	static int rows(String where) {
		SQLiteDatabase db = new DbHelper(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM user_location WHERE " + where, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Builds a network-provider fix with 50 m accuracy and the current time, and hands it to the
	 * shadow LocationManager.
	 */
	private void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(50);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling runs whatever the delivery posted to the main looper, so listeners have seen the
		// fix before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFixIsSavedAndTellsNearbyUsers() throws Exception {
		JSONObject me = hostUser(unique("walker"), "Male", 30, null);
		JSONObject her = hostUser(unique("near"), "Female", 28, null);
		JSONObject other = hostUser(unique("far"), "Female", 28, null);
		JSONObject man = hostUser(unique("man"), "Male", 28, null);
		hostInstallation(her.getString("email"));
		hostInstallation(other.getString("email"));
		hostInstallation(man.getString("email"));
		logIn(me);
		// A current stamp here; the next test sets it two days back.
		new TinyDB(app).putLong("CurrentTimeMillis", System.currentTimeMillis());
		nearbyRow(her.getString("email"), "Female", 25, 35);
		nearbyRow(other.getString("email"), "Female", 18, 25);
		nearbyRow(man.getString("email"), "Male", 18, 48);
		// Idling after the start command lets the service finish its start-up work before the fix
		// arrives.
		Robolectric.buildService(LoggerService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		double[] here = somewhere();
		fix(here[0], here[1]);

		JSONObject push = waitForRecord("push.log", her.getString("email"));
		assertEquals(me.getString("username") + "  is nearby", push.getJSONObject("data").getString("alert"));
		// Every seeded row had lname 0, so none of them may remain in that state after the fix.
		assertEquals(0, rows("lname = 0"));
		waitForHost(me, "user_active", true);
		JSONObject saved = hostUserNow(me);
		// The saved latitude must match the fix to within 1e-6 degrees.
		assertEquals(here[0], saved.getJSONObject("user_location").getDouble("latitude"), 1e-6);
		assertTrue(saved.has("user_last_active"));
		// The whole push log is searched as text, so neither other user may appear in any push.
		assertFalse(records("push.log").toString().contains(other.getString("email")));
		assertFalse(records("push.log").toString().contains(man.getString("email")));
	}

	@Test
	public void loggedOutSavesNothingAndOldRowsAreClearedDaily() throws Exception {
		logIn(hostUser(unique("gone"), "Male", 30, null));
		// 2 × 86,400,000 ms puts the last clearing two days back.
		new TinyDB(app).putLong("CurrentTimeMillis", System.currentTimeMillis() - 2 * 86400000L);
		nearbyRow("someone@example.org", "Female", 18, 48);
		// Set after logIn, so a ParseUser is still current while the service sees a logged-out
		// flag.
		new TinyDB(app).putBoolean("isLoggedOut", true);
		Robolectric.buildService(LoggerService.class).create();

		fix(10, 10);

		// No rows survive the clearing.
		assertEquals(0, rows("1 = 1"));
		assertFalse(ParseUser.getCurrentUser().has("user_location"));
		// The stamp must have been renewed within the last 60,000 ms.
		assertTrue(System.currentTimeMillis() - new TinyDB(app).getLong("CurrentTimeMillis") < 60000);
	}
}
