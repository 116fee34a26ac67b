/*
 * Collects the details for a new name-and-password account and creates it on Parse. Gender and
 * date of birth arrive through the public setters setTextValueForGender and setDateValue.
 * setDateValue shows an accepted date and also stores its day, month and year for sign-up.
 * validateRegisterDetails stops at the first failing check. createNewParseUser logs out any
 * current user, fills a new ParseUser with the form values plus fixed defaults, and signs it up.
 * After that it updates the installation, stores the user and opens ActivityLoginRegisterImage.
 */
package com.cyvelin.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityLoginRegister extends MasterActivity {

	/**
	 * Toggled by the terms button; validation refuses registration while it is false.
	 */
	private boolean _boolDidAgreeTerms = false;
	private EditText _etUsername, _etEmail, _etEmailConfirm, _etFullName,
			_etGender, _etDOB, _etPassword, _etPasswordConfirm;
	private Button _btnTermsAndConditions, _btnRegister;
	private TextView _tvTermsAndConditions;
	private boolean isFirstTimeViewingTerms = true;

	/**
	 * Set only by setDateValue when a date is accepted, with month zero-based as Date expects;
	 * they stay 0 until then.
	 */
	private int _day, _month, _year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_register);
		initActionBar("Register", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

		// Hide the keyboard
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		attachwidgets();
		// This must run after attachwidgets, which assigns _tvTermsAndConditions.
		setupFonts();
	}

	private void attachwidgets() {

		_etUsername = (EditText) findViewById(R.id.editText_register_username);
		_etEmail = (EditText) findViewById(R.id.editText_register_email);
		_etEmailConfirm = (EditText) findViewById(R.id.editText_register_email_confirm);
		_etFullName = (EditText) findViewById(R.id.editText_register_fullname);
		_etGender = (EditText) findViewById(R.id.editText_register_gender);
		_etDOB = (EditText) findViewById(R.id.editText_register_dob);
		_etPassword = (EditText) findViewById(R.id.editText_register_password);
		_etPasswordConfirm = (EditText) findViewById(R.id.editText_register_confirm_password);

		_etGender.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The keyboard is hidden before the dialog opens so it does not cover the picker.
				dismissKeyBoard();
				masterDisplayGenderDialog();

			}
		});
		_etDOB.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dismissKeyBoard();
				masterDisplayDatePicker(v);
			}
		});
		_btnTermsAndConditions = (Button) findViewById(R.id.button_accept_terms);
		_btnTermsAndConditions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the agreement flag, and the button background mirrors the new state.
				if (!_boolDidAgreeTerms) {
					_boolDidAgreeTerms = true;
					_btnTermsAndConditions
							.setBackgroundResource(R.drawable.img_button_round_clicked);
				} else {
					_boolDidAgreeTerms = false;
					_btnTermsAndConditions
							.setBackgroundResource(R.drawable.img_button_round);
				}
			}
		});

		_tvTermsAndConditions = (TextView) findViewById(R.id.textView_terms_and_conditions);
		_tvTermsAndConditions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The terms screen opens without finishing this one, so back returns to the form
				// with its entries intact.
				Intent intent = new Intent(getApplicationContext(),
						ActivityLoginRegisterTerms.class);
				startActivity(intent);
			}
		});

		_btnRegister = (Button) findViewById(R.id.button_register);
		_btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				validateRegisterDetails();

			}
		});
	}

	private void setupFonts() {
		_tvTermsAndConditions.setTypeface(masterGetTypeFace());
	}

	private void dismissKeyBoard() {
		// hide the keyboard if displayed
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The hide request is made only while an input method is accepting text.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void validateRegisterDetails() {

		if (_etUsername.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter a username");
		} else if (_etEmail.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter a email");
		} else if (_etEmailConfirm.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter a email");
		} else if (!_etEmail.getText().toString()
				.equalsIgnoreCase(_etEmailConfirm.getText().toString())) {
			masterDisplayDialog("Alert!", "Email Addresses do not match");
		} else if (_etFullName.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter your full name");
		} else if (_etGender.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter a gender");
		} else if (_etDOB.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter your date of birth");
		} else if (_etPassword.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter a password");
		} else if (_etPasswordConfirm.getText().toString().equalsIgnoreCase("")) {
			masterDisplayDialog("Alert!", "Enter a password");
		} else if (!_boolDidAgreeTerms) {
			masterDisplayDialog("Alert!",
					"You must accept the terms and conditions");
		} else if (!_etPassword.getText().toString()
				.equals(_etPasswordConfirm.getText().toString())) {
			masterDisplayDialog("Alert!", "Passwords do not match");
		} else {
			createNewParseUser();
		}
	}

	public void setTextValueForGender(String gender) {
		_etGender.setText(gender);

	}

	public void setDateValue(int year, int month, int day) {

		// The Date constructor takes years since 1900 and a zero-based month, so
		// setDateValue(2000, 0, 15) gives 15 January 2000.
		Date date = new Date(year - 1900, month, day);
		Calendar cal = DateToCalendar(date);

		// Get today`s date
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);

		// The future check compares calendar years; the age check needs the 18th birthday passed.
		Calendar adult = Calendar.getInstance();
		adult.add(Calendar.YEAR, -18);
		// This compares only the year, so a later day in the current year passes here and is then
		// rejected by the age check below.
		if (cal.get(Calendar.YEAR) > currentYear) {
			masterDisplayDialog("Alert!",
					"Your birth date cannot be in the future");
		} else if (cal.after(adult)) {
			masterDisplayDialog("Alert!", "Age cannot be less than 18 Years");
		} else {
			// The field text and the stored date change only when the date passes both checks,
			// so a rejected date leaves the previous ones in place.
			_day = day;
			_month = month;
			_year = year;
			_etDOB.setText(getCurrentDateInSpecificFormat(cal));
		}

	}

	public static Calendar DateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * The suffix is wrapped in single quotes so SimpleDateFormat treats it as literal text. Day 22
	 * yields " 22nd" followed by the full month name and four-digit year, with a leading space
	 * from the pattern.
	 */
	private String getCurrentDateInSpecificFormat(Calendar currentCalDate) {
		String dayNumberSuffix = getDayNumberSuffix(currentCalDate
				.get(Calendar.DAY_OF_MONTH));
		DateFormat dateFormat = new SimpleDateFormat(" d'" + dayNumberSuffix
				+ "' MMMM yyyy");
		return dateFormat.format(currentCalDate.getTime());
	}

	private String getDayNumberSuffix(int day) {
		// Days 11, 12 and 13 take "th" even though their last digits are 1, 2 and 3.
		if (day >= 11 && day <= 13) {
			return "th";
		}
		// Otherwise the last digit decides: 1, 21, 31 take "st"; 2, 22 take "nd"; 3, 23 take "rd";
		// everything else takes "th".
		switch (day % 10) {
		case 1:
			return "st";
		case 2:
			return "nd";
		case 3:
			return "rd";
		default:
			return "th";
		}
	}

	private void createNewParseUser() {

		ParseUser current = ParseUser.getCurrentUser();
		// Any logged-in user is logged out before the new account is signed up.
		ParseUser.logOut();
		masterDisplayProgress();
		final ParseUser user = new ParseUser();

		user.setUsername(_etUsername.getText().toString());
		user.setPassword(_etPassword.getText().toString());
		user.setEmail(_etEmail.getText().toString());
		user.put("user_fullname", _etFullName.getText().toString());
		user.put("user_gender", _etGender.getText().toString());
		// Profile fields not on the form start with placeholder values.
		user.put("user_ethnicity", "Not set");
		user.put("user_figure", "Not set");
		user.put("user_likes", "Not set");
		user.put("user_height", 0);
		user.put("user_smoker_status", false);
		user.put("user_private_viewing", false);
		user.put("user_only_search_opposite_gender", true);
		user.put("user_visible", true);
		user.put("username_screen", _etUsername.getText().toString());
		// The default search age range is 18 to 48.
		user.put("user_lower_age_range", 18);
		user.put("user_upper_age_range", 48);
		// Built from the stored fields, not the DOB text, with a 01:01 time of day.
		user.put("dob", new Date(_year - 1900, _month, _day, 1, 1));
		user.put("account_views", 0);

		user.signUpInBackground(new SignUpCallback() {

			@Override
			public void done(ParseException e) {
				masterDismissProgress();
				// Only after a successful sign-up is the installation updated and the user stored.
				if (e == null) {
					setInstallation();
					masterStoreUser(getApplicationContext(), user);

					// Start the next activity
					Intent intent = new Intent(getApplicationContext(),
							ActivityLoginRegisterImage.class);

					finish();

					// NEW_TASK with CLEAR_TOP starts the image step as the next screen, and
					// shouldShowBack false is passed so that screen hides its back option.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("shouldShowBack", false);
					startActivity(intent);

				} else {

					// On failure the form stays filled so the user can correct it and retry.
					masterDisplayDialog("ALert!", e.getMessage());
				}
			}
		});
	}

	/**
	 * Tags the device installation with the entered email and a discoverable flag, then saves it
	 * in the background without waiting.
	 */
	protected void setInstallation() {
		ParseInstallation installation = ParseInstallation
				.getCurrentInstallation();

		installation.put("email", _etEmail.getText().toString());
		installation.put("user_discovereble", true);
		installation.saveInBackground();
	}
}
