/*
 * Drives the photo step, the own profile tab, the zoom screen, the detailed profile and the likes
 * editor through their real screens. Each test logs in a fresh host user with a unique name and
 * then works the screen with clicks and fed-back activity results. Screens opened by a click are
 * checked through their launch intent, and some are then started with that same intent. Host
 * writes finish later, so they are awaited rather than read once.
 */
package com.cyvelin.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.TinyDB;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The photo step, the own profile tab and the detailed profile. */
public class ProfileTest extends AppTestBase {

	/**
	 * Builds a bitmap of one solid colour, so tests can tell photos apart only by their width and
	 * height.
	 */
	static Bitmap photo(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		return bitmap;
	}

	/**
	 * Reads the bitmap an ImageView shows; it throws if the view holds no drawable or one that is
	 * not a BitmapDrawable, so call it only once a photo is set.
	 */
	static Bitmap shown(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void cameraPhotoIsRotatedAndUploadedThenHomeOpens() throws Exception {
		JSONObject host = hostUser(unique("cam"), "Male", 30, null);
		logIn(host);
		ActivityLoginRegisterImage screen = start(ActivityLoginRegisterImage.class,
				new Intent().putExtra("shouldShowBack", false));

		// Uploading before any photo is chosen is refused with an alert, and the screen stays.
		click(screen, R.id.button_image_upload);
		assertEquals("Take or choose a photo first", dialogMessage());

		click(screen, R.id.button_image_camera);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries the bitmap in the "data" extra, and the 40 by 20 photo is
		// shown at width 40.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo(40, 20)));
		assertEquals(40, shown(screen, R.id._imageProfile).getWidth());

		// The right action-bar button turns the photo a quarter turn: the 40 by 20 photo becomes
		// 20 wide, its old height.
		click(screen, R.id.actionbar_right_button);
		assertEquals(20, shown(screen, R.id._imageProfile).getWidth());

		click(screen, R.id.button_image_upload);
		// After the upload the home tabs open and this step finishes; the "photo" flag in local
		// storage and a photo.jpg URL on the host show the save went through.
		assertEquals(MainTabActivity.class.getName(), nextScreen(screen));
		assertTrue(screen.isFinishing());
		assertEquals("photo", new TinyDB(app).getString("photo"));
		assertTrue(hostUserNow(host).getJSONObject("photo").getString("url").contains("photo.jpg"));
	}

	@Test
	public void galleryPhotoShowsAndSkipFromTheProfileGoesBack() throws Exception {
		logIn(hostUser(unique("gal"), "Male", 30, null));
		ActivityLoginRegisterImage screen = start(ActivityLoginRegisterImage.class,
				new Intent().putExtra("shouldShowBack", true));

		click(screen, R.id.button_image_gallery);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(30, 50).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The picked image's PNG bytes are registered under its URI before the result arrives, so
		// the screen has something to read from the content resolver.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(50, shown(screen, R.id._imageProfile).getHeight());

		// Opened with shouldShowBack true, skip finishes the step and starts no other screen,
		// unlike upload, which opens home.
		click(screen, R.id.button_image_skip);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void profileTabShowsTheUserAndItsButtonsWork() throws Exception {
		JSONObject host = hostUser(unique("me"), "Female", 33, null);
		hostPhoto(host, photo(64, 48));
		// Two view records for the host, from two different viewers, should make the tab read "2
		// Profile views".
		for (int i = 0; i < 2; i++) {
			rest("POST", "/classes/ProfileViews", new JSONObject().put("user", host.getString("objectId"))
					.put("viewer", "viewer" + i), null);
		}
		logIn(host);
		MainTabActivity home = start(MainTabActivity.class);

		// The view may not exist yet when the tab first loads, so the wait checks for it before
		// reading its text.
		waitFor("the view count", () -> home.findViewById(R.id.textView_profile_views) != null
				&& "2 Profile views".equals(text(home, R.id.textView_profile_views)));
		assertEquals(host.getString("username"), text(home, R.id.textView_profile_name));
		// The tab shows an age band, not the age: 33 falls in "30 - 35".
		assertEquals("Age: 30 - 35 years", text(home, R.id.textView_profile_age));
		waitFor("the photo", () -> shown(home, R.id.profile_fragment_imageProfile).getWidth() == 64);

		// Turning discoverability off must reach local storage, the current installation and,
		// later, the host user.
		click(home, R.id.button_profile_discoverable);
		assertFalse(new TinyDB(app).getBoolean("user_visible"));
		assertFalse(ParseInstallation.getCurrentInstallation().getBoolean("user_discovereble"));
		waitForHost(host, "user_visible", false);

		click(home, R.id.button_profile_camera);
		Intent camera = waitForNext(home);
		assertEquals(ActivityLoginRegisterImage.class.getName(), camera.getComponent().getClassName());
		assertTrue(camera.getBooleanExtra("shouldShowBack", false));
		click(home, R.id.button_detailed_profile);
		assertEquals(ActivityGeneralProfileDetailed.class.getName(), nextScreen(home));
		click(home, R.id.profile_fragment_imageProfile);
		Intent zoom = waitForNext(home);
		assertEquals(ActivityGeneralImageZoom.class.getName(), zoom.getComponent().getClassName());

		// Once the zoom image uses the MATRIX scale type, it shows the 64 by 48 photo at its
		// height of 48.
		ActivityGeneralImageZoom zoomed = start(ActivityGeneralImageZoom.class, zoom);
		waitFor("the zoomable photo", () -> ((ImageView) zoomed.findViewById(R.id.iv_photo))
				.getScaleType() == ImageView.ScaleType.MATRIX);
		assertEquals(48, shown(zoomed, R.id.iv_photo).getHeight());
	}

	/**
	 * Clicks the given item of the most recent alert dialog, which is how each chooser here is
	 * answered.
	 */
	private static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void detailedProfileChoicesReachTheHost() throws Exception {
		JSONObject host = hostUser(unique("dp"), "Male", 40, null);
		logIn(host);
		ActivityGeneralProfileDetailed screen = start(ActivityGeneralProfileDetailed.class);
		// A 40 year old shows in the "36 - 41" band, and a new user's search range reads "18 -
		// 48".
		assertEquals("36 - 41 years", text(screen, R.id.textView_dp_age));
		assertEquals("18 - 48", text(screen, R.id.button_profile_age_range));

		// The smoker and opposite-sex buttons are toggles: one click turns smoker on and the
		// opposite-sex-only search off.
		click(screen, R.id.button_dp_smoker);
		waitForHost(host, "user_smoker_status", true);
		click(screen, R.id.button_profile_opposite_sex);
		waitForHost(host, "user_only_search_opposite_gender", false);

		click(screen, R.id.button_dp_ethnicity);
		pick(2);
		assertEquals("Hispanic", text(screen, R.id.textView_dp_ethnicity));
		click(screen, R.id.button_dp_figure);
		pick(1);
		assertEquals("Athletic", text(screen, R.id.textView_dp_figure));
		// Item 18 of the height list shows 5'7" with its centimetre value, and the host stores
		// 170.
		click(screen, R.id.button_dp_height);
		pick(18);
		assertEquals("5'7\" (170 cm)", text(screen, R.id.textView_dp_height));
		waitForHost(host, "user_ethnicity", "Hispanic");
		waitForHost(host, "user_figure", "Athletic");
		waitForHost(host, "user_height", 170);

		// The age range takes two dialogs: after the first choice the second lists ranges starting
		// at 30, item 0 being "30 - 35"; item 1 gives 30 to 41, stored as the two bounds.
		click(screen, R.id.button_profile_age_range);
		pick(2);
		assertEquals("30 - 35", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
		pick(1);
		assertEquals("30 - 41", text(screen, R.id.button_profile_age_range));
		waitForHost(host, "user_lower_age_range", 30);
		waitForHost(host, "user_upper_age_range", 41);
	}

	@Test
	public void likesEditorSavesOnlyText() throws Exception {
		JSONObject host = hostUser(unique("like"), "Male", 40, null);
		logIn(host);
		ActivityGeneralProfileDetailed detailed = start(ActivityGeneralProfileDetailed.class);
		click(detailed, R.id.imageView_edit_interests);
		ActivityGeneralProfileLikes likes = start(ActivityGeneralProfileLikes.class, waitForNext(detailed));
		assertEquals("", RegisterTest.text(likes, R.id.editText_likes_text));

		// Empty text is refused and keeps the editor open; only typed text closes it and is stored
		// as typed.
		click(likes, R.id.button_profile_like_submit);
		assertFalse(likes.isFinishing());
		RegisterTest.type(likes, R.id.editText_likes_text, "hiking and tea");
		click(likes, R.id.button_profile_like_submit);
		assertTrue(likes.isFinishing());
		waitForHost(host, "user_likes", "hiking and tea");
	}
}
