/*
 * Base activity that screens extend to get shared pick-lists and prompts, a custom action bar, a
 * progress spinner, age helpers and location tracking. Many dialog callbacks cast this activity to
 * one specific subclass and pass the chosen value back, so each such method works only while the
 * running activity is that subclass. Location needs a fixed order of calls: masterCreateActivity
 * builds the LocationClient, masterActivityStart connects it, onConnected registers a network
 * listener that keeps mCurrentLocation current, and masterActivityStop disconnects and removes
 * that listener. initActionBar takes the ACTIONBAR_ int codes to choose which buttons show and
 * what the right button does. Settings changed here are written through StorageBox and TinyDB.
 */
package com.cyvelin.chat;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.zenvovan.service.LoggerService;
import com.zenvovan.tabview.MainTabActivity;
import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.TinyDB;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses get the Google Play services connection callbacks because masterCreateActivity passes
 * this activity as both the connection and the failure listener.
 */
public class MasterActivity extends FragmentActivity  implements 
GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener

{

	//Dialog
	AlertDialog levelDialog;
	
	// Properties
	private int _currentActivity; 
	/**
	 * Holds the spinner between masterDisplayProgress and masterDismissProgress; null means no
	 * spinner is held.
	 */
	protected Dialog _mDialog;

	// Location manager
	public LocationClient mLocationClient;
	/**
	 * Kept so masterActivityStop can unregister the same listener object that onConnected
	 * registered; null until the first connection.
	 */
	private LocationListener _locationListener;
	/**
	 * Latest known position, set first from the client's last location in onConnected and then by
	 * each network provider update.
	 */
	public Location mCurrentLocation;

	// Properties
	public static final int ACTIONBAR_NO_BUTTON_VISIBLE = 0;
	/**
	 * initActionBar reacts only to 1 for the left argument, and only to 3, 4, 5 and 8 for the
	 * right one; any other right value, such as 0, 2, 6 or 7, hides both the dot icon and the
	 * block panel and leaves the right button with no action.
	 */
	public static final int ACTIONBAR_BACK_BUTTON_VISIBLE = 1;
	public static final int ACTIONBAR_NO_DOT_MENU = 2;
	public static final int ACTIONBAR_DOT_MENU = 3;
	public static final int ACTIONBAR_BLOCK_MENU = 4;
	public static final int ACTIONBAR_CHAT_MENU = 5;
	public static final int ACTIONBAR_HOME_VIEW = 6;
	public static final int ACTIONBAR_HOME_VIEW_NO_CLICK = 7;
	public static final int ACTIONBAR_PHOTO_ROTATE = 8;
	
	//Location property
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	//Alert Dialog
	AlertDialog alert;
	
	/*
	 * master Display Date Picker
	 */
	public void masterDisplayDatePickerFacebook(View v) {
		// Shown as a dialog fragment through the support fragment manager, under the same
		// "datePicker" tag that the other two date pickers use.
		DialogFragment newFragment = new FragmentDatePickerFacebook();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
	
	/*
	 * master Display Date Picker Twitter
	 */
	public void masterDisplayDatePickerTwitter(View v) {
		DialogFragment newFragment = new FragmentDatePickerTwitter();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/*
	 * master Display Gender Dialog
	 */
	public void masterDisplayGenderDialogTwitter() {
		// The list labels and this array both come from gender_array, so the click index which
		// picks the matching string.
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);
		String[] genders = getResources().getStringArray(R.array.gender_array);
		_builder.setTitle("Select your gender");

		_builder.setItems(R.array.gender_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						String _gender = genders[which];
						// Works only while this is an ActivityLoginRegisterTwitter; otherwise the
						// cast in callGenderTwitter throws ClassCastException.
						callGenderTwitter(_gender);
					}
				});
		// The dialog is created and shown but not stored, so nothing in code can dismiss it later.
		AlertDialog _alert = _builder.create();
		_alert.show();
	}
	private void callGenderTwitter(String gender){
		//Pass back the gender
		((ActivityLoginRegisterTwitter)this).setTextValueForGender(gender);
	}
	
	/*
	 * master Check Location Services Enabled
	 */
	public boolean masterCheckLocationServicesEnabled() {
		// Checks only the network provider, which is also the provider onConnected asks for
		// updates; GPS state does not change the result.
		LocationManager _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/*
	 * master Create Activity
	 */
	public void masterCreateActivity(){
		// Must run before masterActivityStart and masterActivityStop, which call connect and
		// disconnect on this client.
		mLocationClient = new LocationClient(this, this, this);

	}
	
	
	/*
	 * masterDisplayHeightDialog
	 */
	public void masterDisplayHeightDialog() {
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);

		_builder.setTitle("Select your figure");

		// The labels come from height_array while the numbers are set in the branches below, so
		// both must keep the same order.
		_builder.setItems(R.array.height_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Each list position maps to a fixed number: 0 gives 124, 1 gives 127, 35
						// gives 212; a position past 35 leaves 0, and 0 is still passed on.
						int height = 0;
						if(which == 0){
							height = 124;
						}else if(which == 1){
							height = 127;
						}else if(which == 2){
							height = 129;
						}else if(which == 3){
							height = 132;
						}else if(which == 4){
							height = 134;
						}else if(which == 5){
							height = 137;
						}else if(which == 6){
							height = 139;
						}else if(which == 7){
							height = 142;
						}else if(which == 8){
							height = 144;
						}else if(which == 9){
							height = 147;
						}else if(which == 10){
							height = 149;
						}else if(which == 11){
							height = 152;
						}else if(which == 12){
							height = 154;
						}else if(which == 13){
							height = 157;
						}else if(which == 14){
							height = 160;
						}else if(which == 15){
							height = 162;
						}else if(which == 16){
							height = 165;
						}else if(which == 17){
							height = 167;
						}else if(which == 18){
							height = 170;
						}else if(which == 19){
							height = 172;
						}else if(which == 20){
							height = 175;
						}else if(which == 21){
							height = 177;
						}else if(which == 22){
							height = 180;
						}else if(which == 23){
							height = 182;
						}else if(which == 24){
							height = 185;
						}else if(which == 25){
							height = 187;
						}else if(which == 26){
							height = 190;
						}else if(which == 27){
							height = 193;
						}else if(which == 28){
							height = 195;
						}else if(which == 29){
							height = 198;
						}else if(which == 30){
							height = 200;
						}else if(which == 31){
							height = 203;
						}else if(which == 32){
							height = 205;
						}else if(which == 33){
							height = 207;
						}else if(which == 34){
							height = 210;
						}else if(which == 35){
							height = 212;
						}
						// Hands the number to the profile screen; the cast in displayHeight needs
						// this to be an ActivityGeneralProfileDetailed.
						displayHeight(height);
					}
				});
		AlertDialog _alert = _builder.create();
		_alert.show();
	}

	/*
	 * DisplayHeight
	 */
	private void displayHeight(int height) {
		((ActivityGeneralProfileDetailed) this).setHeightValue(height);
	}

	/*
	 * master Display Figure Dialog
	 */
	public void masterDisplayFigureDialog() {
		// Read once when the dialog is built, so the click handler can turn the position which
		// into the label of the same array.
		final String[] _figureTypes = getResources().getStringArray(
				R.array.figure_array);
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);
		_builder.setTitle("Select your figure");

		_builder.setItems(R.array.figure_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						String _figure = _figureTypes[which];
						// Needs this to be an ActivityGeneralProfileDetailed for the cast in
						// callFigureResult.
						callFigureResult(_figure);
					}
				});
		AlertDialog _alert = _builder.create();
		_alert.show();
	}

	/*
	 * call Figure Result
	 */
	private void callFigureResult(String figure) {
		((ActivityGeneralProfileDetailed) this).setFigureSelection(figure);
	}

	/*
	 * master Display Ethnic Dialog
	 */
	public void masterDisplayEthnicDialog() {

		// Holds the ethnic_array labels, so the click position selects the matching string.
		final String[] _genders = getResources().getStringArray(
				R.array.ethnic_array);
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);
		_builder.setTitle("Select your background");

		_builder.setItems(R.array.ethnic_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						String _gender = _genders[which];
						// Needs this to be an ActivityGeneralProfileDetailed for the cast in
						// callEthnicResult.
						callEthnicResult(_gender);
					}
				});
		AlertDialog _alert = _builder.create();
		_alert.show();
	}

	/*
	 * call Ethnic Result
	 */
	private void callEthnicResult(String ethnic) {
		((ActivityGeneralProfileDetailed) this).setEthnicSelection(ethnic);
	}

	/*
	 * initActionBar
	 * Initialize action bar
	 * leftButton
	 * middleButton
	 * rightButton
	 * 
	 * 
	 */
	protected void initActionBar(final String headerText, final int leftButton,
			final int rightButton,int middleButton) {
		
		/*
		 * Get the action bar
		 */
		ActionBar mActionBar = getActionBar();
		// Turns off the home icon and the stock title so that only the inflated custom view shows.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		
		/*
		 * Set the custom view
		 */
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with no parent; setCustomView then attaches it to the action bar.
		View mCustomView = mInflater.inflate(R.layout.actionbar_custom, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		/*
		 * Initialise views
		 */
		TextView _tvActionbarTitle = (TextView) mCustomView
				.findViewById(R.id.actionbarTitle);
		// Loads the font from assets on every call, the same way masterGetTypeFace does.
		Typeface myTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/AvenirMedium.otf");
		_tvActionbarTitle.setText(headerText);
		_tvActionbarTitle.setTypeface(myTypeface);
		
		
		// These views are looked up through the activity, not through mCustomView, after
		// setCustomView has installed the layout.
		TextView _tvLeft = (TextView) findViewById(R.id.textView_actionbar_left);
		final ImageView _ivMenuRight = (ImageView) findViewById(R.id.imageView_right_menu);
		LinearLayout _linearLayoutBlock = (LinearLayout) findViewById(R.id.linear_layout_block_Button);
		
		/*
		 * Alter views for different activities
		 */
		
		// Block and report button
		if(rightButton == ACTIONBAR_BLOCK_MENU || rightButton == ACTIONBAR_PHOTO_ROTATE ){
			// The block panel shows for both the block menu and the photo rotate mode; rotate mode
			// reuses the panel with its text changed to Rotate.
			_linearLayoutBlock.setVisibility(View.VISIBLE);
		}else{
			_linearLayoutBlock.setVisibility(View.GONE);
		}
		
		if(rightButton == ACTIONBAR_PHOTO_ROTATE){
			// Only rotate mode relabels the right text; every other mode keeps the text the layout
			// gives it.
			TextView _textViewRight =(TextView)findViewById(R.id.textView_actionbar_right);
			_textViewRight.setText("Rotate");
		}
		
		
		// Dot menu
		if(rightButton == ACTIONBAR_CHAT_MENU || rightButton == ACTIONBAR_DOT_MENU ){
			// The dot icon shows for the chat and dot menus; it is also the anchor for both popup
			// menus below.
			_ivMenuRight.setVisibility(View.VISIBLE);
		}else{
			_ivMenuRight.setVisibility(View.GONE);
		}
		
		// back button
		if (leftButton == ACTIONBAR_BACK_BUTTON_VISIBLE) {
			_tvLeft.setVisibility(View.VISIBLE);
		} else {
			_tvLeft.setVisibility(View.GONE);
		}

		/*
		 * Left button click
		 */
		LinearLayout linearlayoutLeftButton = (LinearLayout) findViewById(R.id.actionbar_left_button);
		// The listener is attached whatever leftButton is; with any value other than the back
		// code, a tap does nothing.
		linearlayoutLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (leftButton) {
				case ACTIONBAR_BACK_BUTTON_VISIBLE:
					// Back closes this activity and returns to the one below it on the stack.
					finish();
				}
			}
		});
		
		/*
		 * Right button click
		 */
		LinearLayout linearlayoutRightButton = (LinearLayout) findViewById(R.id.actionbar_right_button);
		linearlayoutRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is anchored to the dot icon, and items are matched by title text
				// ignoring case, so renaming a title in menu_pager cuts off its action.
				if (rightButton == ACTIONBAR_DOT_MENU) {
					PopupMenu popup = new PopupMenu(MasterActivity.this,
							_ivMenuRight);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.menu_pager, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {

							if (item.getTitle().toString()
									.equalsIgnoreCase("settings")) {
								Intent intent = new Intent(
										getApplicationContext(),
										ActivitySettings.class);
								// Opens ActivitySettings using the application context.
								startActivity(intent);
							} else if (item.getTitle().toString()
									.equalsIgnoreCase("logout")) {

								// Logout runs in this order: flag the logout in TinyDB, reset
								// browsing, distance and visibility, mark the Parse installation
								// inactive, stamp the user's last active time, stop LoggerService,
								// then finish.
								new TinyDB(MasterActivity.this).putBoolean("isLoggedOut", true);
								setupRelaunchDefaults();
								ParseInstallation installation = ParseInstallation
										.getCurrentInstallation();
								installation.put("isActive", false);
								// saveEventually queues the save and sends it when the network
								// allows, so logout does not wait for the server.
								installation.saveEventually();
								ParseUser user = ParseUser.getCurrentUser();
								// The current time becomes the user's last active value.
								Date date = new Date(System.currentTimeMillis());
								user.put("user_last_active", date);
								// Saved in the background; finish runs without waiting for the
								// result.
								user.saveInBackground();
								//stop tracker service
								stopService(new Intent(getApplicationContext(),LoggerService.class));
								//Finish
								finish();
							}
							// Distance picker
							else if (item.getTitle().toString()
									.equalsIgnoreCase("distance")) {
								distancePicker();
							}
							// Invite facebook friends
							else if (item
									.getTitle()
									.toString()
									.equalsIgnoreCase(
											"Invite Facebook Friends")) {
								// Both the Facebook invite and the Tell a Friend entry cast this
								// to MainTabActivity, so the dot menu's sharing entries need that
								// subclass.
								callFaceBookFriends();
							}
							// Tell a friend
							else if (item.getTitle().toString()
									.equalsIgnoreCase("Tell a Friend")) {
								callTwitterShare();
							}

							// Returning true marks every click as handled, including titles that
							// match no branch.
							return true;
						}
					});
					popup.show();

				} else if (rightButton == ACTIONBAR_BLOCK_MENU) {

					// Block mode skips the popup and opens the Block, Report and Cancel dialog at
					// once.
					masterDisplayBlockDialog();

				} else if (rightButton == ACTIONBAR_CHAT_MENU) {
					PopupMenu popup = new PopupMenu(MasterActivity.this,
							_ivMenuRight);
					MenuInflater inflater = popup.getMenuInflater();
					// Block, Clear Chat and Report all call into ActivityGeneralChat, so this mode
					// needs that subclass.
					inflater.inflate(R.menu.menu_chat, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							if (item.getTitle().toString()
									.equalsIgnoreCase("block")) {
								// Prints the chosen action to standard output before acting on it.
								System.out.println("Block");
								masterDisplayBlockDialogChat();
							} else if (item.getTitle().toString()
									.equalsIgnoreCase("Clear Chat")) {
								System.out.println("Clear Chat");
								// Clear Chat calls deleteAllChats with no confirmation dialog.
								removeAllChats();
							} else if (item.getTitle().toString()
									.equalsIgnoreCase("Settings")) {
								Intent intent = new Intent(getApplicationContext(),ActivitySettings.class);
			            		// Settings opens ActivitySettings over the chat screen, like the
			            		// settings entry in the dot menu.
			            		startActivity(intent);
							} else if (item.getTitle().toString()
									.equalsIgnoreCase("Report")) {						
								masterDialogReportUserChat();
							}
							return true;
						}
					});
					popup.show();
				}else if(rightButton == ACTIONBAR_PHOTO_ROTATE){
					// Rotate mode forwards the tap to ActivityLoginRegisterImage.
					callRotate();
				}
			}
		});
	}
	
	/*
	 * removeAllChats
	 */
	private void removeAllChats(){
		((ActivityGeneralChat)this).deleteAllChats();
	}
	
	/*
	 * callFaceBookFriends
	 */
	private void callFaceBookFriends(){
		((MainTabActivity)this).startInviteFacebookFriends();
	}
	
	/*
	 * call Twitter Share
	 */
	private void callTwitterShare(){
		((MainTabActivity)this).shareOnTwitter();

	}
	
	/*
	 * callRotate
	 */
	private void callRotate(){
		((ActivityLoginRegisterImage)this).rotateImage();
	}
	
	
	/*
	 * Report User Chat
	 */
	public void masterDialogReportUserChat(){
		// The EditText is built in code and used as the dialog's view; its text is read only when
		// Ok is pressed.
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
        .setTitle("Report User?")
        .setMessage("Enter reason that you wish to report this user for")
        .setView(input)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            // Passes the typed reason, which may be empty, to the chat screen; needs this to be an
            // ActivityGeneralChat.
            public void onClick(DialogInterface dialog, int whichButton) {
                ((ActivityGeneralChat) MasterActivity.this).chatReportUser(input.getText().toString());
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing.
            }
        }).show();
	}
	
	/*
	 * master Display Block Dialog
	 */
	public void masterDisplayBlockDialogChat(){
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);
	
		_builder.setTitle("Alert!");
		_builder.setMessage("Are you sure you want to block this user");
		// Cancelable, so Back or a tap outside closes the dialog the same way Cancel does.
		_builder.setCancelable(true);
		_builder.setPositiveButton("Block", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		
		System.out.println("Block");
        // Blocking happens on the Block button alone, with no second confirmation.
        blockUserchat();
			}
		});
	
	_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	});
	
	AlertDialog _alert = _builder.create();
	_alert.show();
	}
	
	
	/*
	 * block user chat
	 */
	private void blockUserchat(){
		((ActivityGeneralChat)this).blockUser();
	}
	
	
	/*
	 * master Display Block Dialog
	 */
	public void masterDisplayBlockDialog(){
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);

		_builder.setTitle("Alert!");
		_builder.setMessage("Block or Report!");
		// Cancelable, so Back closes it without blocking or reporting.
		_builder.setCancelable(true);
		_builder.setPositiveButton("Block", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		
		System.out.println("Block");
        // Needs this to be an ActivityGeneralUserProfile for the cast in blockUserGeneralProfile.
        blockUserGeneralProfile();
			}
		});
	
	_builder.setNeutralButton("Report", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		
		System.out.println("Report");
		// Report opens a second dialog that asks for a reason, instead of reporting at once.
		masterDialogReportUser();
	
		}
	});
	
	_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	});
	
	AlertDialog _alert = _builder.create();
	_alert.show();
	}
	
	/*
	 * Report User
	 */
	public void masterDialogReportUser(){
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
        .setTitle("Report User?")
        .setMessage("Enter reason that you wish to report this user for")
        .setView(input)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable value = input.getText();
                // Whatever was typed, even an empty string, goes to reportUserForReason, which
                // needs an ActivityGeneralUserProfile.
                reportUserForReason((value.toString()));
			
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing.
            }
        }).show();
	}
	
	/*
	 * Report User for reason
	 */
	private void reportUserForReason(String reason) {
		((ActivityGeneralUserProfile) this).reportUser(reason);
	}
		/*
		 * block user generalProfile
		 */
		private void blockUserGeneralProfile(){
			((ActivityGeneralUserProfile)this).blockUser();
		}
		
		// Pick a Distance
			private void distancePicker() {
				// Labels follow the order of the switch below: position 0 stores 100, and so on up
				// to position 4, which stores 500.
				CharSequence[] items = {"100 metres","200 metres","300 metres","400 metres","500 metres"};
				// Position 1 is highlighted when the stored distance matches none of the five
				// values.
				int selectedPosition = 1;
				StorageBox _storageBox = new StorageBox();
				// For example, a stored value of 300 highlights position 2.
				int value = _storageBox.getUserViewDistance(getApplicationContext());
				if(value == 100){
					selectedPosition = 0;
				}else if(value == 200){
					selectedPosition = 1;
				}else if(value == 300){
					selectedPosition = 2;
				}else if(value == 400){
					selectedPosition = 3;
				}else if(value == 500){
					selectedPosition = 4;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select The Search Distance");
				// Single-choice list with no OK button: one tap both saves the distance and closes
				// the dialog.
				builder.setSingleChoiceItems(items, selectedPosition, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						setViewDistance(100);
						break;
					case 1:
						setViewDistance(200);
						break;
					case 2:
						setViewDistance(300);
						break;
					case 3:
						setViewDistance(400);
						break;
					case 4:
						setViewDistance(500);
						break;
					case 5:
						setViewDistance(1300);
						break;
					}
					// levelDialog is assigned below before show, so it is already set by the time
					// any item can be tapped.
					levelDialog.dismiss();
				}
			});
				
			// Stored in the field so the click handler above can dismiss this dialog.
			levelDialog = builder.create();
			levelDialog.show();
		}

			
		/*
		 * Set view distance
		 */
			private void setViewDistance(int distance){
				// A new StorageBox is made on each call and given the application context.
				StorageBox storageBox = new StorageBox();
				storageBox.setUserViewDistance(distance, getApplicationContext());
			}			
			
			
			
			/*
			 * The Default Relaunch items
			 */
			private void setupRelaunchDefaults(){
				StorageBox storageBox = new StorageBox();
				// Logout defaults: private browsing off, view distance 500, visibility on; 500
				// matches the last entry in distancePicker.
				storageBox.setPrivateBrowsing(this, false);
				storageBox.setUserViewDistance(500, this);
				storageBox.setVisibilityStatus(this, true);
				
			}
	
	/**
	 * *********************** Progress Bar **********************************
	 */
	public void masterDisplayProgress() {
		// Each call builds a new dialog and stores it in _mDialog, which masterDismissProgress
		// later closes.
		_mDialog = new Dialog(MasterActivity.this);
		_mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_mDialog.setContentView(R.layout.dialog_custom_progress_spinner);
		// Cancelable, so the user can close it with Back; _mDialog keeps the reference until
		// masterDismissProgress runs.
		_mDialog.setCancelable(true);
		// The transparent window background leaves only the spinner layout visible.
		_mDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		_mDialog.show();
	}

	/**
	 * Remove Progress Bar
	 */
	public void masterDismissProgress() {
		// The null check makes a second call, or a call with no spinner shown, do nothing.
		if (_mDialog != null) {
			_mDialog.dismiss();
			// Cleared so that a later dismiss call is skipped.
			_mDialog = null;
		}
	}

	/**
	 * ***************** END Progress **************************************
	 */
	public void masterDisplayGenderDialog() {
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);
		final String[] _genders = getResources().getStringArray(
				R.array.gender_array);
		_builder.setTitle("Select your gender");

		_builder.setItems(R.array.gender_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						String _gender = _genders[which];
						// Needs this to be an ActivityLoginRegister for the cast in callGender.
						callGender(_gender);
					}
				});
		AlertDialog _alert = _builder.create();
		_alert.show();
	}

	private void callGender(String gender) {
		((ActivityLoginRegister) this).setTextValueForGender(gender);
	}

	public void masterDisplayDatePicker(View v) {
		DialogFragment newFragment = new FragmentDatePicker();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public void masterActivityStart() {
		// connect returns at once; onConnected or onConnectionFailed reports the outcome later.
		mLocationClient.connect();
	}

	public void masterActivityStop() {
		mLocationClient.disconnect();
		// the updates onConnected asked for end with the connection
		if (_locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
		}
	}

	public void masterCurrentActivity(int currentActivity) {
		_currentActivity = currentActivity;
	}
	
	
	/*
	 *  Forgot password
	 */
	public void masterDialogForgotPassword(){
		// The typed email is read only when Ok is pressed; Cancel discards it.
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
        .setTitle("Forgot password?")
        .setMessage("Enter email.")
        .setView(input)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable value = input.getText();
                // Needs this to be an ActivityLoginParse for the cast in callForgotPassword.
                callForgotPassword((value.toString()));
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing.
            }
        }).show();
	}

	/*
	 * Call forgot password
	 */
	private void callForgotPassword(String email) {
		((ActivityLoginParse) this).parseForgotPassword(email);
	}

	/**
	 * master Display Dialog
	 */
	public void masterDisplayDialog(String title, String description) {
		// General message dialog with a single OK button; onConnectionFailed also uses it to show
		// an error code.
		AlertDialog.Builder _builder = new AlertDialog.Builder(this);
		_builder.setTitle(title);
		_builder.setMessage(description);
		_builder.setCancelable(true);
		_builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog, int id)
		{
		dialog.cancel();
		}
		});
		// Each call replaces the dialog held in alert with the new one.
		alert = _builder.create();
		alert.show();
	}
	
	/*
	 * master Store User
	 */
	public void masterStoreUser(Context context, ParseUser user){
		StorageBox _storageBox = new StorageBox();
		// Leaves storing the login data for the given user to StorageBox.
		_storageBox.storeLoginData(context, user);
	}
	
	/*
	 * masterGetTypeFace
	 */
	public Typeface masterGetTypeFace(){
		
		// Builds a new Typeface from assets on every call.
		return Typeface.createFromAsset(getAssets(),"fonts/AvenirMedium.otf");
		
	}
	
	/**
	 * Get Age value
	 */
	public int masterGetAge(Date d) {

	    // Both calendars start at the current time in the default time zone; dob is then moved to
	    // d.
	    Calendar today = Calendar.getInstance();
	    Calendar dob = Calendar.getInstance();

	    dob.setTime(d);

	    // A date after now throws IllegalArgumentException instead of giving a negative age.
	    if (dob.after(today)) {
	        throw new IllegalArgumentException("Can't be born in the future");
	    }

	    int year1 = today.get(Calendar.YEAR);
	    int year2 = dob.get(Calendar.YEAR);
	    // Starts from the plain year difference and subtracts one when the birthday is judged
	    // still ahead this year.
	    int age = year1 - year2;

	    int month1 = today.get(Calendar.MONTH);
	    int month2 = dob.get(Calendar.MONTH);
	    int dayOfYear1 = today.get(Calendar.DAY_OF_YEAR);
	    int dayOfYear2 = dob.get(Calendar.DAY_OF_YEAR);
	    // Birthday still to come this year
	    if (dayOfYear2 - dayOfYear1 > 3 || month2 > month1) {
	        // For example, a year difference of 30 with a birth month index of 8 and a current
	        // month index of 5 gives 29.
	        age--;
	    } else if (month2 == month1) {
	        // In the same month the day decides: a birth day of 20 against today's 12 drops the
	        // age by one, and equal days keep it.
	        int day1 = today.get(Calendar.DAY_OF_MONTH);
	        int day2 = dob.get(Calendar.DAY_OF_MONTH);
	        if (day2 > day1) {
	            age--;
	        }
	    }

	    return age;
	}
	
	/*
	 * Get age String
	 */
	public String masterGetAgeText(int age){
		// Bands are six years wide; the first label starts at 18, but any age under 24 falls into
		// it.
		String ageStringReturn = "";
		if (age < 24) {
			ageStringReturn = "18 - 23 years";
		} else if (age < 30) {
			ageStringReturn = "24 - 29 years";
		} else if (age < 36) {
			ageStringReturn = "30 - 35 years";
		} else if (age < 42) {
			ageStringReturn = "36 - 41 years";
		} else if (age < 48) {
			ageStringReturn = "42 - 47 years";
		} else{
			// Every age of 48 or more shares this last band.
			ageStringReturn = "48 + years";
		} 
		
		return ageStringReturn;
	}
	
	
	/*
	 * onConnectionFailed
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		 /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (connectionResult.hasResolution()) {
            // Launches the Play services resolution; the result comes back to this activity under
            // request code 9000.
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            /*
             * If no resolution is available, display a dialog to the
             * user with the error.
             */
        	masterDisplayDialog("Alert!", String.valueOf(connectionResult.getErrorCode()));
        }
		
	}
	/*
	 * On connection
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
			// Runs when the client connects; from then on, each network provider fix replaces
			// mCurrentLocation.
			LocationManager _locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		    // A minimum time and distance of 0 delivers every network provider update. The listener
		    // is kept so that masterActivityStop removes it.
		    _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,  _locationListener = new LocationListener()
	        {
	            public void onLocationChanged(Location location) 
	            {
	                // Prints each fix to standard output.
	                System.out.println(location);
	                mCurrentLocation = location;
	            }
	            public void onProviderDisabled(String provider)
	            {
	            	
	            }
	            public void onProviderEnabled(String provider) {}
	            public void onStatusChanged(String provider, int status,Bundle extras) {}
	        });
		    // Read after the updates are registered; sets mCurrentLocation to the client's last
		    // known fix, which is null when no fix exists.
		    mCurrentLocation = mLocationClient.getLastLocation();
		}
		/*
		  * onDisconnected()
		  */
	@Override
	public void onDisconnected() {
			// Only shows a toast; no reconnect is attempted here.
			Toast.makeText(this, "Disconnected. Please re-connect.",Toast.LENGTH_SHORT).show();	
	}
}
