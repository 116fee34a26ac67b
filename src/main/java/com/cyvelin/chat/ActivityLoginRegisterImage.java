/*
 * Camera results, gallery results and rotations all go through showPhoto, so the image view and
 * the bitmap held in _photo always stay the same. uploadPhoto reads that field, encodes it as
 * JPEG, puts it on the current Parse user and saves in the background. Only a successful save
 * writes the local "photo" marker and calls leave. The "shouldShowBack" extra is read once in
 * onCreate and decides both the action bar's back button and where leave goes.
 */
package com.cyvelin.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.TinyDB;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The profile photo step: take or pick a photo, rotate it, and upload it as the user's "photo", or
 * skip. Afterwards home opens, or with "shouldShowBack" the screen returns to the profile.
 */
public class ActivityLoginRegisterImage extends MasterActivity {

	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	/**
	 * False when the extra is absent, and then leaving opens MainTabActivity; when true, leaving
	 * only finishes this screen.
	 */
	private boolean _shouldShowBack;
	private ImageView _ivPhoto;
	/**
	 * Null until a photo arrives, and uploadPhoto refuses to run while it is null.
	 */
	private Bitmap _photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_regiter_image);
		_shouldShowBack = getIntent().getBooleanExtra("shouldShowBack", false);
		initActionBar("Photo", _shouldShowBack ? ACTIONBAR_BACK_BUTTON_VISIBLE : ACTIONBAR_NO_BUTTON_VISIBLE,
				ACTIONBAR_PHOTO_ROTATE, ACTIONBAR_HOME_VIEW_NO_CLICK);

		_ivPhoto = (ImageView) findViewById(R.id._imageProfile);
		findViewById(R.id.button_image_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			}
		});
		findViewById(R.id.button_image_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			}
		});
		findViewById(R.id.button_image_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadPhoto();
			}
		});
		findViewById(R.id.button_image_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result returns here and leaves the current photo as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap photo = null;
		if (requestCode == REQUEST_CAMERA) {
			// the camera hands back its picture in the "data" extra
			photo = (Bitmap) data.getParcelableExtra("data");
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream returns null for data it cannot decode, and then nothing is shown
				// and no dialog appears; only a thrown exception reaches the alert.
				photo = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				masterDisplayDialog("Alert!", "The photo could not be read");
			}
		}
		if (photo != null) {
			showPhoto(photo);
		}
	}

	/** Turns the photo a quarter turn clockwise. */
	public void rotateImage() {
		if (_photo != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// The rotated copy swaps width and height, so a 640x480 photo becomes 480x640. Each
			// call turns the current bitmap again, so four calls come back to the starting
			// orientation.
			showPhoto(Bitmap.createBitmap(_photo, 0, 0, _photo.getWidth(), _photo.getHeight(), matrix, true));
		}
	}

	private void showPhoto(Bitmap photo) {
		_photo = photo;
		_ivPhoto.setImageBitmap(photo);
	}

	private void uploadPhoto() {
		if (_photo == null) {
			masterDisplayDialog("Alert!", "Take or choose a photo first");
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// JPEG at quality 90 out of 100.
		_photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		final ParseUser user = ParseUser.getCurrentUser();
		user.put("photo", new ParseFile("photo.jpg", bytes.toByteArray()));
		// The progress shows before the save starts, and the callback dismisses it first on both
		// the success and the failure path.
		masterDisplayProgress();
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				masterDismissProgress();
				if (e == null) {
					// the local marker that a photo exists, as storeLoginData keeps it
					new TinyDB(getApplicationContext()).putString("photo", "photo");
					leave();
				} else {
					// On failure the screen stays open, so the user can upload again or skip.
					masterDisplayDialog("Alert!", e.getMessage());
				}
			}
		});
	}

	private void leave() {
		if (!_shouldShowBack) {
			startActivity(new Intent(this, MainTabActivity.class));
		}
		// Finishes in both cases, so going back from home does not land on this step.
		finish();
	}
}
