package com.cyvelin.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.parse.Parse;
import com.parse.ParseUser;
import com.zenvovan.utillss.StorageBox;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric against the Parse host that stubs/parse-server/start.sh started.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

	static final String HOST = "http://127.0.0.1:1337/parse";
	static final Path HOST_OUT = Paths.get("stubs/parse-server/out");
	static final Random RANDOM = new Random();

	protected Application app;

	@Before
	public void installApp() throws Exception {
		// a device grants the manifest's permissions at install, before the app starts
		Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
		grant.setAccessible(true);
		Matcher permission = Pattern.compile("uses-permission android:name=\"([^\"]+)\"")
				.matcher(Files.readString(Paths.get("src/main/AndroidManifest.xml")));
		while (permission.find()) {
			grant.invoke(shadowOf(ShadowInstrumentation.getInstrumentation()),
					(Object) new String[] { permission.group(1) });
		}
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopParse() throws Exception {
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** Runs the main looper until the condition holds, as the device's UI thread would. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, so that every load started by now has answered. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("the loads to settle", () -> System.currentTimeMillis() > end);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Waits until the screen starts another one and returns its intent. */
	static Intent waitForNext(Activity screen) {
		Intent[] next = new Intent[1];
		waitFor("a screen after " + screen.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	static String nextScreen(Activity screen) {
		return waitForNext(screen).getComponent().getClassName();
	}

	static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		AlertDialog dialog = dialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36) + RANDOM.nextInt(1000);
	}

	// ---- the host, as another device or the test sees it ----

	static JSONObject rest(String method, String path, JSONObject body, String session) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(HOST + path).openConnection();
		http.setRequestMethod(method);
		http.setRequestProperty("X-Parse-Application-Id", "appychat");
		http.setRequestProperty("Content-Type", "application/json");
		if (session != null) {
			http.setRequestProperty("X-Parse-Session-Token", session);
		}
		if (body != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
		return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The user as the host has it now. */
	static JSONObject hostUserNow(JSONObject user) {
		try {
			return rest("GET", "/users/" + user.getString("objectId"), null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the host has this value in the user's field. */
	static void waitForHost(JSONObject user, String field, Object value) {
		waitFor(field + " on the host", () -> String.valueOf(value).equals(String.valueOf(hostUserNow(user).opt(field))));
	}

	/** How many rows of a class match a where clause; 0 while the class does not exist. */
	static int hostCount(String className, JSONObject where) {
		try {
			JSONObject found = rest("GET", "/classes/" + className + "?where="
					+ java.net.URLEncoder.encode(where.toString(), "UTF-8"), null, null);
			return found.has("results") ? found.getJSONArray("results").length() : 0;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject date(long millis) throws Exception {
		return new JSONObject().put("__type", "Date").put("iso", java.time.Instant.ofEpochMilli(millis).toString());
	}

	static JSONObject geo(double latitude, double longitude) throws Exception {
		return new JSONObject().put("__type", "GeoPoint").put("latitude", latitude).put("longitude", longitude);
	}

	static final long YEAR = 365L * 24 * 3600 * 1000;

	/** A registered user on the host with the fields registration gives; returns its object id. */
	static JSONObject hostUser(String name, String gender, int age, JSONObject more) throws Exception {
		JSONObject user = new JSONObject().put("username", name).put("password", "secret")
				.put("email", name + "@example.org").put("user_fullname", name + " Full")
				.put("username_screen", name).put("user_gender", gender)
				.put("dob", date(System.currentTimeMillis() - age * YEAR - YEAR / 2))
				.put("user_ethnicity", "Not set").put("user_figure", "Not set").put("user_likes", "Not set")
				.put("user_height", 0).put("user_smoker_status", false).put("user_visible", true)
				.put("user_only_search_opposite_gender", true).put("user_lower_age_range", 18)
				.put("user_upper_age_range", 48).put("account_views", 0);
		if (more != null) {
			for (java.util.Iterator<String> keys = more.keys(); keys.hasNext();) {
				String key = keys.next();
				user.put(key, more.get(key));
			}
		}
		JSONObject created = rest("POST", "/users", user, null);
		return user.put("objectId", created.getString("objectId")).put("sessionToken", created.getString("sessionToken"));
	}

	/** Another device of the user with this email, registered for pushes. */
	static void hostInstallation(String email) throws Exception {
		rest("POST", "/installations", new JSONObject().put("deviceType", "android")
				.put("installationId", java.util.UUID.randomUUID().toString()).put("email", email)
				.put("isActive", true), null);
	}

	/** A place of its own for each test, far from the others. */
	static double[] somewhere() {
		return new double[] { RANDOM.nextDouble() * 120 - 60, RANDOM.nextDouble() * 340 - 170 };
	}

	/** Gives a host user a photo, as another device's photo step does. */
	static void hostPhoto(JSONObject user, android.graphics.Bitmap photo) throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		HttpURLConnection http = (HttpURLConnection) new URL(HOST + "/files/photo.png").openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("X-Parse-Application-Id", "appychat");
		http.setRequestProperty("X-Parse-Session-Token", user.getString("sessionToken"));
		http.setRequestProperty("Content-Type", "image/png");
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(png.toByteArray());
		}
		JSONObject file = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		rest("PUT", "/users/" + user.getString("objectId"), new JSONObject().put("photo",
				file.put("__type", "File")), user.getString("sessionToken"));
	}

	/** Logs the app in as a host user, the way ActivityLoginParse does. */
	ParseUser logIn(JSONObject hostUser) throws Exception {
		ParseUser user = ParseUser.logIn(hostUser.getString("username"), "secret");
		new StorageBox().storeLoginData(app, user);
		return user;
	}

	/** Ends the app's session on the host, as a password change on another device does. */
	static void endSession() throws Exception {
		rest("POST", "/logout", null, ParseUser.getCurrentUser().getSessionToken());
	}

	/** Lines the host's mail or push stand-in wrote, each one JSON object. */
	static List<JSONObject> records(String file) throws Exception {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		Path path = HOST_OUT.resolve(file);
		if (Files.exists(path)) {
			for (String line : Files.readAllLines(path)) {
				lines.add(new JSONObject(line));
			}
		}
		return lines;
	}

	static JSONObject waitForRecord(String file, String text) {
		JSONObject[] found = new JSONObject[1];
		waitFor(text + " in " + file, () -> {
			try {
				for (JSONObject record : records(file)) {
					if (record.toString().contains(text)) {
						found[0] = record;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return found[0] != null;
		});
		return found[0];
	}
}
