/*
 * Runs the login screen, offering Twitter, Facebook, or name-and-password login, plus registration
 * and a password-reset dialog. Click handlers are wired in attachWidgets, and every one except
 * Facebook first checks connectivity through NetworkUtils. An existing account that logs in is
 * stored with StorageBox, and MainTabActivity replaces this screen. A brand-new Twitter or
 * Facebook account instead gets profile fields copied onto the current Parse user and is sent to a
 * platform-specific registration activity. onActivityResult must forward results to
 * ParseFacebookUtils, or the Facebook login callback never completes.
 */
package com.cyvelin.chat;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.google.android.gms.location.LocationClient;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.NetworkUtils;
import com.zenvovan.utillss.StorageBox;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ActivityLoginParse extends MasterActivity {

	/**
	 * Created in onCreate and consulted only at click time by the Twitter, login, register and
	 * forgot-password handlers.
	 */
	NetworkUtils connectiond;

	private EditText _etLoginName, _etLoginPassword;
	private Button _btnFacebookLogin, _btnTwitterLogin, _btnLogin, _btnRegister;
	String email;
	LocationClient mLocationClient;
	Location mCurrentLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_parse);
		initActionBar("Login", ACTIONBAR_NO_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

		// get network connectivity status
		connectiond = new NetworkUtils(this);

		// Widgets are looked up only after setContentView, because findViewById needs the inflated
		// layout.
		attachWidgets();

		masterCreateActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Lifecycle events are forwarded to MasterActivity helpers in step with the framework
		// calls.
		masterActivityStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		masterActivityStop();
	}

	/**
	 * Looks up every view and installs its click handler; the forgot-password TextView is held
	 * only in a local, so its listener is attached at the end of this method.
	 */
	private void attachWidgets() {

		TextView _tvForgotPassword = (TextView) findViewById(R.id.textView_forgot_password);
		_tvForgotPassword.setTypeface(masterGetTypeFace());

		_etLoginName = (EditText) findViewById(R.id.editText_login_username);
		_etLoginPassword = (EditText) findViewById(R.id.editText_login_password);

		_btnFacebookLogin = (Button) findViewById(R.id.button_facebook_login);
		// Unlike the other four handlers, this one starts the Facebook login without checking
		// connectivity first.
		_btnFacebookLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginFacebook();
			}
		});

		_btnTwitterLogin = (Button) findViewById(R.id.button_twitter_login);
		_btnTwitterLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (connectiond.isConnectingToInternet()) {
					loginTwitter();
				} else {
					// When offline, the action is skipped entirely and only a long toast is shown.
					Toast.makeText(ActivityLoginParse.this,
							"Internet connectivity is required",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		_btnLogin = (Button) findViewById(R.id.button_login);
		_btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (connectiond.isConnectingToInternet()) {
					validateLoginDetails();
				} else {
					Toast.makeText(ActivityLoginParse.this,
							"Internet connectivity is required",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		_btnRegister = (Button) findViewById(R.id.button_register);
		_btnRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (connectiond.isConnectingToInternet()) {
					startRegisterDetails();
				} else {
					Toast.makeText(ActivityLoginParse.this,
							"Internet connectivity is required",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		_tvForgotPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (connectiond.isConnectingToInternet()) {
					// The reset dialog belongs to MasterActivity; this screen's
					// parseForgotPassword sends the actual reset request.
					masterDialogForgotPassword();

				} else {
					Toast.makeText(ActivityLoginParse.this,
							"Internet connectivity is required",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// ************************************************* //
	// ************************************************* //
	// ************* T W I T T E R ********************* //
	// ************************************************* //
	// ************************************************* //
	private void loginTwitter() {
		// The callback gets a null user both when the Twitter login is cancelled and when it
		// fails; a failure is shown, and both cases leave this screen open.
		ParseTwitterUtils.logIn(this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				// An error is reported in a dialog and the user stays on this screen to retry.
				if (user == null && err != null) {
					masterDisplayDialog("Alert!", err.getMessage());
				} else if (user == null) {
					System.out
							.println("Appy Uh oh. The user cancelled the Twitter login.");
				} else if (user.isNew()) {
					System.out
							.println("Appy User signed up and logged in through Twitter!");
					// A freshly created Twitter account is not persisted here; it continues to the
					// Twitter registration screen.
					newTwitterUser();

				} else {
					System.out
							.println("Appy User logged in through Twitter!");
					// Here the user is stored before the home screen starts.
					persistUser(user);
					startHomeActivity();
				}
			}
		});
	}

	/**
	 * Reads the screen name from the Twitter session and puts it on the current Parse user as
	 * username_screen. It then opens ActivityLoginRegisterTwitter and finishes. The save runs in
	 * the background and is not awaited, so the next screen may open before it completes.
	 */
	private void newTwitterUser() {

		String twitterScreenName = ParseTwitterUtils.getTwitter()
				.getScreenName();
		ParseUser newUser = new ParseUser();
		ParseUser currentUser = ParseUser.getCurrentUser();
		currentUser.put("username_screen", twitterScreenName);
		currentUser.saveInBackground();
		Intent intent = new Intent(ActivityLoginParse.this,
				ActivityLoginRegisterTwitter.class);
		startActivity(intent);
		finish();
	}

	// ************************************************* //
	// ************************************************* //
	// ************* F A C E B O O K ******************* //
	// ************************************************* //
	// ************************************************* //

	private void loginFacebook() {

		// The progress indicator is dismissed first thing in the callback, so every outcome hides
		// it.
		masterDisplayProgress();
		ParseFacebookUtils.logIn(this, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException err) {
				masterDismissProgress();

				if (user == null && err != null) {
					masterDisplayDialog("Alert!", err.getMessage());
				} else if (user == null) {
					// Reaching this branch means err is null, because a non-null error was handled
					// by the branch above.
					Log.e("Facebook User Null", "Null User" + err);
					System.out
							.println("Appy Uh oh. The user cancelled the Facebook login.");
				} else if (user.isNew()) {
					System.out
							.println("Appy User signed up and logged in through Facebook!");
					Log.e("Facebook User is new", "New  User" + err);
					newFacebookUser();
				} else {
					System.out
							.println("Appy User logged in through Facebook!");
					// Unlike the Twitter path, home starts before persistUser; finish() does not
					// destroy the activity immediately, so persistUser still runs with this
					// context.
					startHomeActivity();
					persistUser(user);
				}
			}
		});
	}

	/**
	 * Sends an asynchronous Graph "me" request with the session held by ParseFacebookUtils. When a
	 * user comes back, the name and (if present) gender are copied onto the current Parse user.
	 * The Facebook registration screen then opens, the user is saved in the background, and this
	 * screen finishes.
	 */
	private void newFacebookUser() {

		Request request = Request.newMeRequest(
				ParseFacebookUtils.getSession(),
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {

						if (user != null) {

							ParseUser _user = ParseUser.getCurrentUser();

							_user.put("user_fullname", user.getName());

							// Gender is written only when the Graph response includes it, so a
							// missing gender leaves user_gender unset.
							if (user.getProperty("gender") != null) {
								_user.put("user_gender",
										user.getProperty("gender"));
							}

							user.getProperty("email");

							Intent intent = new Intent(
									getApplicationContext(),
									ActivityLoginRegisterFacebook.class);
							startActivity(intent);
							_user.saveInBackground();
							finish();
						} else if (response.getError() != null) {

							// Only these two authentication categories log the Parse user out; any
							// other error, or a null user with no error, leaves this screen
							// unchanged.
							if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
									|| (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
								logout();
							}
						}
					}
				});
		request.executeAsync();

	}

	private void logout() {
		ParseUser.logOut();
	}

	private void startHomeActivity() {
		// Finishing after starting MainTabActivity keeps the login screen out of the back stack.
		Intent i = new Intent(this, MainTabActivity.class);
		startActivity(i);
		finish();
	}

	private void persistUser(ParseUser parseUser) {
		// A new StorageBox is created on each call and handed this activity as context.
		StorageBox sb = new StorageBox();
		sb.storeLoginData(this, parseUser);
	}

	private void startRegisterDetails() {

		// The register screen replaces this one, because this activity finishes.
		Intent intent = new Intent(this, ActivityLoginRegister.class);
		startActivity(intent);
		finish();
	}

	// ************************************************* //
	// ************************************************* //
	// ************************************************* //
	// ************* L O G I N D E T A I L S *********** //
	// ************************************************* //
	// ************************************************* //
	// ************************************************* //

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook login started in loginFacebook reports back through this result, so its
		// callback depends on the finishAuthentication call below.
		super.onActivityResult(requestCode, resultCode, data);

		// Attempt to complete SSO Login
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);

	}

	/**
	 * Checks the name first and then the password, showing only the first missing one. Lengths are
	 * not trimmed, so a field of spaces counts as filled.
	 */
	private void validateLoginDetails() {

		if (_etLoginName.getText().length() == 0) {
			masterDisplayDialog("Alert!",
					"You need to enter your nickname to login.");
		} else if (_etLoginPassword.getText().length() == 0) {
			masterDisplayDialog("Alert!",
					"You need to enter your password to login.");
		} else {
			parseLogin();
		}
	}

	private void parseLogin() {

		masterDisplayProgress();
		// Sends the raw field texts, untrimmed, to the Parse login.
		ParseUser.logInInBackground(_etLoginName.getText().toString(),
				_etLoginPassword.getText().toString(), new LogInCallback() {
					@Override
					public void done(ParseUser user, ParseException e) {

						masterDismissProgress();
						// On success the user is stored, the installation gets the account email,
						// and the home screen replaces this one.
						if (user != null) {
							persistUser(user);
							ParseInstallation inst = ParseInstallation
									.getCurrentInstallation();
							inst.put("email", user.getEmail());
							startHomeActivity();
						} else {
							masterDisplayDialog("Alert!", e.getMessage());
						}
					}
				});
	}

	/**
	 * Asks Parse to email a reset link to the given address; success and failure are both reported
	 * in a dialog.
	 */
	public void parseForgotPassword(String email) {

		ParseUser.requestPasswordResetInBackground(email,
				new RequestPasswordResetCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							masterDisplayDialog("Success",
									"An email has been sent to reset password");
						} else {
							masterDisplayDialog("Alert!", e.getMessage());
						}
					}
				});
	}

}
