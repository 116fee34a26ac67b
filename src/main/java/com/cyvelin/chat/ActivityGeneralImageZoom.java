/*
 * Shows the current user's profile photo with pinch-zoom. On every resume the photo is downloaded
 * from the Parse user's photo field, decoded into a bitmap and handed to a PhotoViewAttacher. A
 * progress indicator stays up until the download finishes or is skipped.
 */
package com.cyvelin.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.User;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityGeneralImageZoom extends MasterActivity {

	private ImageView mImageView;
	private StorageBox _storageBox;
	private User _user;
	private String _userName;
	private PhotoViewAttacher mAttacher;
	private String _image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_activity_image_view);

		// Must run before initActionBar, which takes its title from the stored user name.
		getUserData();

		initActionBar(_user.getUserName(), ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

		attachWidgets();
		loadImage();
	}

	@Override
	public void onResume() {
		super.onResume();

		displayView();
	}

	private void attachWidgets() {

		mImageView = (ImageView) findViewById(R.id.iv_photo);
	}

	private void loadImage() {
	}

	private void getUserData() {
		_storageBox = new StorageBox();
		_user = _storageBox.getUsersData(this);
	}

	private void displayView() {

		masterDisplayProgress();

		// Without a stored image or a photo field on the Parse user, only the progress indicator
		// is dismissed and the view stays empty.
		if (_user.getUserImage().equalsIgnoreCase("")
				|| !ParseUser.getCurrentUser().has("photo")) {

			masterDismissProgress();
		}

		else {

			ParseFile photoFile = (ParseFile) ParseUser.getCurrentUser().get(
					"photo");

			photoFile.getDataInBackground(new GetDataCallback() {

				@Override
				public void done(byte[] data, ParseException e) {

					// Progress is dismissed whether or not the download failed; on failure no
					// image is set.
					masterDismissProgress();

					if (e == null) {

						Bitmap bitMap = BitmapFactory.decodeByteArray(data, 0,
								data.length);

						mImageView.setImageBitmap(bitMap);

						mAttacher = new PhotoViewAttacher(mImageView);

					}
				}
			});

		}

	}

}
