/*
 * Shows the signed-in user's own profile screen. It fills labels with the name and an age bracket
 * from locally stored user data, and a view count from a Parse query. It lets the user toggle
 * discoverability and open camera, detailed-profile and image-zoom screens. onActivityCreated runs
 * setup in a fixed order, and the view-count query it starts first has a callback that writes to
 * the label attachWidgets looks up later in that method. onResume then sizes the profile image to
 * half the screen height and loads the Parse "photo" file in the background. Setup also marks the
 * current installation as active.
 */
package com.cyvelin.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.User;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentProfile extends Fragment {

	/**
	 * Snapshot of the stored user data. It is reloaded after each discoverability toggle, so
	 * isUserVisibleToOthers reflects the value just saved.
	 */
	private User _user;
	private StorageBox _storageBox;

	private Button _btnCamera, _btnDiscoverable, _btnDetailedProfile;
	private TextView _tvLabelDiscoverable,
	_tvUserAge, _tvUserName, _tvUserProfileViews;
	private Context _mContext;

	private SmartImageView _smiUserProfile;

	/** The screen width. */
	private int _screenWidth = 0;
	/** The screen height. */
	private int _screenHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is kept for StorageBox and later reads of stored data.
		_mContext = container.getContext();

		// With no container the fragment has no view, and the later getView lookups depend on this
		// inflated layout.
		return container == null ? null : inflater.inflate(
				R.layout.fragment_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getUserData must run before attachWidgets and checkInitialButtonStates, because both
		// read _user.
		getProfileCount();
		getUserData();
		getScreenDimentions();
		attachWidgets();
		checkInitialButtonStates();

		setObjectId();
	}

	private void setObjectId() {

		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();
		// saveEventually queues the flag and sends it when the network allows, without blocking.
		installation.put("isActive", true);
		installation.saveEventually();
	}

	@Override
	public void onResume() {
		super.onResume();

		displayView();
	}

	/**
	 * Stores the pixel size of the default display. For example, 1080x1920 gives a width of 1080
	 * and a height of 1920.
	 */
	private void getScreenDimentions() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		_screenWidth = size.x;
		_screenHeight = size.y;
	}

	private void displayView() {

		// The image takes half the screen height, so a 1920-pixel-tall screen gives a 960-pixel
		// image.
		_smiUserProfile.getLayoutParams().height = _screenHeight / 2;

		System.out.println("Here");

		// if there is a userProfile_image - display it
		if (!_user.getUserImage().equalsIgnoreCase("")) {

			// load user profile image
			if (ParseUser.getCurrentUser().has("photo")) {
				// The image bytes come from the current Parse user's "photo" file, not from the
				// stored image value checked above.
				ParseFile file = (ParseFile) ParseUser.getCurrentUser().get(
						"photo");
				file.getDataInBackground(new GetDataCallback() {
					@Override
					public void done(byte[] data, ParseException e) {
						// On a fetch error nothing is changed, so the image keeps whatever it
						// showed before.
						if (e == null) {
							Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
									data.length);

							_smiUserProfile.setImageBitmap(bmp);

						}
					}
				});
			}
		}

	}

	private void getUserData() {
		_storageBox = new StorageBox();
		_user = _storageBox.getUsersData(_mContext);
	}

	private void attachWidgets() {
		_btnCamera = (Button) getView().findViewById(
				R.id.button_profile_camera);
		_btnDiscoverable = (Button) getView().findViewById(
				R.id.button_profile_discoverable);
		_btnDetailedProfile = (Button) getView().findViewById(
				R.id.button_detailed_profile);

		_smiUserProfile = (com.loopj.android.image.SmartImageView) getView()
				.findViewById(R.id.profile_fragment_imageProfile);
		// Tapping the image opens the zoom screen without extras.
		_smiUserProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(),
						ActivityGeneralImageZoom.class);
				startActivity(myIntent);
			}
		});

		// attach labels
		attachLabelsAndFonts();

		_btnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent myIntent = new Intent(getActivity(),
						ActivityLoginRegisterImage.class);
				// Tells the image screen to show its back control when opened from here.
				myIntent.putExtra("shouldShowBack", true);
				startActivity(myIntent);

			}
		});

		_btnDetailedProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(),
						ActivityGeneralProfileDetailed.class);
				startActivity(myIntent);

			}
		});

		_btnDiscoverable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The current state comes from _user. The button drawable and stored flag are set
				// to the opposite, and getUserData then reloads _user so the next tap flips back.
				if (_user.isUserVisibleToOthers()) {
					_btnDiscoverable
							.setBackgroundResource(R.drawable.img_button_round);
					_storageBox = new StorageBox();
					_storageBox.setVisibilityStatus(getActivity(), false);
				} else {
					_btnDiscoverable
							.setBackgroundResource(R.drawable.img_button_round_clicked);
					_storageBox = new StorageBox();
					_storageBox.setVisibilityStatus(getActivity(), true);
				}
				getUserData();
			}
		});
	}

	public void agePickerDialogOneComplete() {
		// Nothing needed here
	}

	private void attachLabelsAndFonts() {
		_tvLabelDiscoverable = (TextView) getView().findViewById(
				R.id.textView_profile_discoverable);
		_tvUserAge = (TextView) getView().findViewById(
				R.id.textView_profile_age);
		_tvUserName = (TextView) getView().findViewById(
				R.id.textView_profile_name);
		_tvUserProfileViews = (TextView) getView().findViewById(
				R.id.textView_profile_views);

		// setTypeFace builds a new Typeface from the asset on every call, so this loads the font
		// four times.
		_tvUserProfileViews.setTypeface(setTypeFace());
		_tvLabelDiscoverable.setTypeface(setTypeFace());
		_tvUserAge.setTypeface(setTypeFace());
		_tvUserName.setTypeface(setTypeFace());

		_tvUserName.setText(_user.getUserScreenUserName());

		// The stored age is converted to an int and shown only as a bracket, not as the exact
		// number.
		int age = Integer.valueOf(_user.getUserAge());

		displayAge(age);
	}

	private Typeface setTypeFace() {
		Typeface myTypeface = Typeface.createFromAsset(getActivity()
				.getAssets(), "fonts/AvenirMedium.otf");
		return myTypeface;
	}

	/**
	 * Brackets are six-year bands tested by upper bound. For example, 29 shows "24 - 29" and 30
	 * shows "30 - 35". Any age under 24, including under 18, shows "18 - 23", and 48 or more shows
	 * "48 +".
	 */
	private void displayAge(int age) {
		if (age < 24) {
			_tvUserAge.setText(Html.fromHtml("<b>Age:</b> 18 - 23 years"));
		} else if (age < 30) {
			_tvUserAge.setText(Html.fromHtml("<b>Age:</b> 24 - 29 years"));
		} else if (age < 36) {
			_tvUserAge.setText(Html.fromHtml("<b>Age:</b> 30 - 35 years"));
		} else if (age < 42) {
			_tvUserAge.setText(Html.fromHtml("<b>Age:</b> 36 - 41 years"));
		} else if (age < 48) {
			_tvUserAge.setText(Html.fromHtml("<b>Age:</b> 42 - 47 years"));
		} else {
			_tvUserAge.setText(Html.fromHtml("<b>Age:</b> 48 + years"));
		}
	}

	/**
	 * Set by the getProfileCount callback once the query returns.
	 */
	int profileCount = 0;

	/**
	 * Gets the age.
	 * 
	 * @param dateOfBirth
	 *            the date of birth
	 * @return the age
	 */
	public int masterGetAge(Date dateOfBirth) {
		// Returned as is when no birth date is given.
		int age = 20;

		if (dateOfBirth != null) {
			Calendar now = Calendar.getInstance();
			Calendar dob = Calendar.getInstance();
			dob.setTime(dateOfBirth);

			// A birth date later than now is rejected with an exception rather than a negative
			// age.
			if (dob.after(now)) {
				throw new IllegalArgumentException(
						"Can't be born in the future");
			}

			int year1 = now.get(Calendar.YEAR);
			int year2 = dob.get(Calendar.YEAR);
			age = year1 - year2;

			// From here the method decides whether to subtract one from the year difference.
			int month1 = now.get(Calendar.MONTH);
			int month2 = dob.get(Calendar.MONTH);

			// They've not had their birthday this year if it falls more than
			// three days later in the year, in a later month, or later in
			// the current month.
			if (dob.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) <= 3
					&& month2 <= month1) {
				// Example with now on 10 March: a birth date of 5 March keeps the age, while 12
				// March is within three days and the same month, so day 12 > 10 subtracts one.
				if (month1 == month2) {
					int day1 = now.get(Calendar.DAY_OF_MONTH);
					int day2 = dob.get(Calendar.DAY_OF_MONTH);
					if (day2 > day1) {
						age--;
					}
				}
			} else {
				// Reached when the birth day of year is more than three days later than today, or
				// the birth month is later. For example, 20 March against 10 March is ten days
				// later, so one is subtracted.
				age--;
			}
		}
		return age;
	}

	/**
	 * The clicked drawable means visible, matching the toggle in attachWidgets.
	 */
	private void checkInitialButtonStates() {
		if (_user.isUserVisibleToOthers()) {
			_btnDiscoverable
					.setBackgroundResource(R.drawable.img_button_round_clicked);
		} else {
			_btnDiscoverable.setBackgroundResource(R.drawable.img_button_round);
		}
	}

	private void getProfileCount() {
		// Matches ProfileViews rows whose "user" equals the current user's objectId. The count is
		// the number of rows fetched.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ProfileViews");
		query.whereEqualTo("user", ParseUser.getCurrentUser().getObjectId());

		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> views, ParseException e) {
				if (e == null) {

					profileCount = views.size();
					_tvUserProfileViews.setText(profileCount + " Profile views");

				}
			}
		});
	}
}
