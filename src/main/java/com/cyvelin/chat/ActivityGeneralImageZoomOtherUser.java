/*
 * Shows another user's profile photo full-screen with pinch-zoom. The user id and name come from
 * the launching intent's extras. The name titles the action bar, and the id drives a background
 * Parse query for that user. When the query succeeds, the first result's "photo" file is fetched
 * in the background and decoded into a bitmap. The bitmap goes into the image view, and then a
 * PhotoViewAttacher adds zoom gestures.
 */
package com.cyvelin.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ActivityGeneralImageZoomOtherUser extends MasterActivity {

    private String _parseUserId;
    private String _parseUserName;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Both extras are read with no null checks, so a launching intent without extras makes
        // getExtras() return null and this line throw.
        _parseUserId = extras.getString("_parseUserId");
        _parseUserName = extras.getString("_parseUserName");

        setContentView(R.layout.general_activity_image_view);
        initActionBar(_parseUserName, ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

        attachWidgets();

        getUserData();
    }

    private void attachWidgets() {
        mImageView = (ImageView) findViewById(R.id.iv_photo);
    }

    private void getUserData() {
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("objectId", _parseUserId);
        query.findInBackground(new FindCallback<ParseUser>() {
            public void done(List<ParseUser> _usersList, ParseException e) {
                // A failed query is dropped, and the image view stays empty.
                if (e == null) {
                    downloadAndDisplayImage(_usersList);
                }
            }
        });

    }

    private void downloadAndDisplayImage(List<ParseUser> users) {

        // If no user matches or the user has no photo, nothing is shown; only the first match is
        // used.
        if (!users.isEmpty() && users.get(0).get("photo") != null) {

            ParseFile photoFile = (ParseFile) users.get(0).get("photo");
            photoFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        mImageView.setImageBitmap(bitmap);
                        // Zoom handling is attached only once an image has been set, so every
                        // failure path leaves the view without it.
                        mAttacher = new PhotoViewAttacher(mImageView);
                    }
                }
            });
        }
    }
}
