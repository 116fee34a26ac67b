/*
 * Shows another user's profile from values passed in the launching Intent's extras, then fetches
 * that user's photo and records the view on Parse. onCreate reads the extras into fields, measures
 * the screen, binds and fills the views, and starts two background queries. One loads the user by
 * objectId to download its photo; the other adds a ProfileViews row for this viewer if none
 * exists. Tapping the photo opens a zoom screen and the chat button opens a chat, both keyed by
 * the passed user id. reportUser and blockUser write ReportUser and BlockedUser rows about that
 * user.
 */
package com.cyvelin.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.zenvovan.utillss.StorageBox;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivityGeneralUserProfile extends MasterActivity{
	
	private int account_views;
	private Button _btnChat;
	//screen dimentions
	private int _screenWidth = 0;
	private int _screenHeight = 0;
	//parse content passed through
	private String _parseUserId;
	private String _parseUserName;
	private String _parseUserAge;
	private String _parseUserLikes;
	private String _parseUserFigure;
	private String _parseUserEthnicity;
	private boolean _parseUserSmoker;
	private int _parseUserHeight;
	private SmartImageView _sivUserProfile;
	//display content
	private TextView _tvUsersName;
	private TextView _tvUsersLikes;
	private TextView _tvUsersAge;
	private TextView _tvEthnicity;
	private TextView _tvFigure;
	private TextView _tvHeight;
	private TextView _tvSmoker;
	private StorageBox _storageBox;
	private List<ParseUser> users =new ArrayList<ParseUser>();
	/**
	 * Profile owner's email from the _parseUserEmail extra, handed to the chat screen under the
	 * key "email".
	 */
	String Email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_profile);
		//init action bar
		initActionBar("Profile", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_BLOCK_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);
		//get parse content from intent
		Bundle bundle = getIntent().getExtras();
		// getExtras() must not be null here. A string extra left out comes back null and is shown
		// as "null" once concatenated into the labels, while a missing _parseUserSmoker reads
		// false and a missing _parseUserHeight reads 0.
		_parseUserId = bundle.getString("_parseUserId");
		_parseUserName = bundle.getString("_parseUserName");
		_parseUserAge = bundle.getString("_parseUserAge");
		_parseUserLikes = bundle.getString("_parseUserLikes");
		_parseUserFigure = bundle.getString("_parseUserFigure");
		_parseUserEthnicity = bundle.getString("_parseUserEthnicity");
		_parseUserSmoker = bundle.getBoolean("_parseUserSmoker");
		account_views = bundle.getInt("account_views");
		Log.e("somker", "somker"+_parseUserSmoker);
		_parseUserHeight = bundle.getInt("_parseUserHeight");
		Email =bundle.getString("_parseUserEmail");
		
		// Order matters: attachInitialContent writes into the views that attachWidgets binds, and
		// its photo callback sizes the image from _screenHeight, which getScreenDimentions sets
		// first.
		getScreenDimentions();
		attachWidgets();
		attachInitialContent();
		incrementProfileViews();
		
		
	}
	
	private void attachWidgets(){
		_sivUserProfile = (SmartImageView) findViewById(R.id.smart_image_users_profile);
		_sivUserProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The zoom screen gets only the name and id, so it has to load the photo itself.
				Intent intent = new Intent(getApplicationContext(), ActivityGeneralImageZoomOtherUser.class);
				intent.putExtra("_parseUserName", _parseUserName);
				intent.putExtra("_parseUserId", _parseUserId);
				startActivity(intent);
			}
		});
		_tvUsersName = (TextView) findViewById(R.id.textView_user_profile_name);
		_tvUsersAge = (TextView) findViewById(R.id.textView_user_profile_age);
		_tvUsersLikes = (TextView) findViewById(R.id.textView_user_profile_likes);
		_tvEthnicity = (TextView) findViewById(R.id.textView_user_profile_ethnicity);
		_tvFigure = (TextView) findViewById(R.id.textView_user_profile_figure);
		_tvHeight = (TextView) findViewById(R.id.textView_user_profile_height);
		_tvSmoker = (TextView) findViewById(R.id.textView_user_profile_smoker);
		
		_tvUsersName.setTypeface(masterGetTypeFace());
		_tvUsersAge.setTypeface(masterGetTypeFace());
		_tvUsersLikes.setTypeface(masterGetTypeFace());
		_tvEthnicity.setTypeface(masterGetTypeFace());
		_tvFigure.setTypeface(masterGetTypeFace());
		_tvHeight.setTypeface(masterGetTypeFace());
		_tvSmoker.setTypeface(masterGetTypeFace());
		
		_btnChat = (Button) findViewById(R.id.button_user_profile_chat);
		_btnChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The chat screen is keyed by the profile owner's Parse id, with the email
					// passed alongside it.
					Intent intent = new Intent(getApplicationContext(), ActivityGeneralChat.class);
					intent.putExtra("_parseUserId", _parseUserId);
					intent.putExtra("email", Email);
					startActivity(intent);
				
			
			}
		});
		
	}
	
	
	
	
	/**
	 * Reads the default display's size in pixels; _screenHeight later sets the photo's height.
	 */
	private void getScreenDimentions(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		_screenWidth = size.x;
		_screenHeight = size.y;
	}
	
	private void attachInitialContent(){
		_tvUsersName.setText(_parseUserName);
		_tvUsersLikes.setText(Html.fromHtml("<b>Interests:</b> " + _parseUserLikes));
		
		// _parseUserAge holds a birth date string in MM/dd/yyyy hh:mm:ss aa form. It is turned
		// into whole years and shown as an age band, not the exact age.
		int age = Integer.valueOf(convertStringToDate(_parseUserAge));
		displayAge(age);
		_tvEthnicity.setText(Html.fromHtml("<b>Ethnicity:</b> " + _parseUserEthnicity));
		_tvFigure.setText(Html.fromHtml("<b>Figure:</b> " + _parseUserFigure));
		
		if(_parseUserSmoker){
			_tvSmoker.setText(Html.fromHtml("<b>Smoker Status:</b> Smoker"));
		}else{
			_tvSmoker.setText(Html.fromHtml("<b>Smoker Status:</b> Non-Smoker"));
		}
		
		displayHeight();
		
		// The photo is not among the extras, so the user is looked up by objectId. A query error
		// leaves the image view as it was.
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereEqualTo("objectId", _parseUserId);
		query.findInBackground(new FindCallback<ParseUser>() {
		  public void done(List<ParseUser> _usersList, ParseException e) {
		    if (e == null) {
		    	downloadAndDisplayImage(_usersList);
		    }
		  }
		});
	}
	
	private void displayHeight(){
		
		// 0 means no height was stored. Otherwise only the exact centimetre values listed below
		// match, and any other value leaves the height text unchanged.
		if(_parseUserHeight == 0){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> Not Set"));
		}
		
		// Each stored centimetre value maps to one fixed feet-and-inches label; for example, 170
		// shows 5'7" (170 cm).
		if(_parseUserHeight == 124){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'1\" (124 cm)"));
		} else if(_parseUserHeight == 127){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'2\" (127 cm)"));
		} else if(_parseUserHeight == 129){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'3\" (129 cm)"));
		} else if(_parseUserHeight == 132){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'4\" (132 cm)"));
		} else if(_parseUserHeight == 134){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'5\" (134 cm)"));
		} else if(_parseUserHeight == 137){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'6\" (137 cm)"));
		} else if(_parseUserHeight == 139){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'7\" (139 cm)"));
		} else if(_parseUserHeight == 142){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'8\" (142 cm)"));
		} else if(_parseUserHeight == 144){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'9\" (144 cm)"));
		} else if(_parseUserHeight == 147){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'10\" (147 cm)"));
		} else if(_parseUserHeight == 149){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 4'11\" (149 cm)"));
		} else if(_parseUserHeight == 152){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'0\" (152 cm)"));
		} else if(_parseUserHeight == 154){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'1\" (154 cm)"));
		} else if(_parseUserHeight == 157){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'2\" (157 cm)"));
		} else if(_parseUserHeight == 160){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'3\" (160 cm)"));
		} else if(_parseUserHeight == 162){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'4\" (162 cm)"));
		} else if(_parseUserHeight == 165){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'5\" (165 cm)"));
		} else if(_parseUserHeight == 167){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'6\" (167 cm)"));
		} else if(_parseUserHeight == 170){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'7\" (170 cm)"));
		} else if(_parseUserHeight == 172){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'8\" (172 cm)"));
		} else if(_parseUserHeight == 175){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'9\" (175 cm)"));
		} else if(_parseUserHeight == 177){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'10\" (177 cm)"));
		} else if(_parseUserHeight == 180){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 5'11\" (180 cm)"));
		} else if(_parseUserHeight == 182){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'0\" (182 cm)"));
		} else if(_parseUserHeight == 185){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'1\" (185 cm)"));
		} else if(_parseUserHeight == 187){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'2\" (187 cm)"));
		} else if(_parseUserHeight == 190){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'3\" (190 cm)"));
		} else if(_parseUserHeight == 193){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'4\" (193 cm)"));
		} else if(_parseUserHeight == 195){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'5\" (195 cm)"));
		} else if(_parseUserHeight == 198){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'6\" (198 cm)"));
		} else if(_parseUserHeight == 200){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'7\" (200 cm)"));
		} else if(_parseUserHeight == 203){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'8\" (203 cm)"));
		} else if(_parseUserHeight == 205){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'9\" (205 cm)"));
		} else if(_parseUserHeight == 207){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'10\" (207 cm)"));
		} else if(_parseUserHeight == 210){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 6'11\" (210 cm)"));
		} else if(_parseUserHeight == 212){
			_tvHeight.setText(Html.fromHtml("<b>Height:</b> 7'0\" (212 cm)"));
		}
		
		
	}
	
	private void displayAge(int age){
		// Bands are upper-exclusive: 23 shows 18 - 23, 24 shows 24 - 29, 47 shows 42 - 47, and 48
		// or more shows 48 +. Any value under 24, including 0 from an unparsable date, falls in
		// the first band.
		if(age < 24){
			_tvUsersAge.setText(Html.fromHtml("<b>Age:</b> 18 - 23 years"));
		}
		else if(age < 30){
			_tvUsersAge.setText(Html.fromHtml("<b>Age:</b> 24 - 29 years"));
		}
		else if(age < 36){
			_tvUsersAge.setText(Html.fromHtml("<b>Age:</b> 30 - 35 years"));
		}
		else if(age < 42){
			_tvUsersAge.setText(Html.fromHtml("<b>Age:</b> 36 - 41 years"));
		}
		else if(age < 48){
			_tvUsersAge.setText(Html.fromHtml("<b>Age:</b> 42 - 47 years"));
		}
		else{
			_tvUsersAge.setText(Html.fromHtml("<b>Age:</b> 48 + years"));
		}
	}
	private void createData(){
	}
	private void updateProfileViews(){
	}
	
	/**
	 * Runs in the lookup's callback. It sets the image view's height to half the screen height,
	 * then, if the first user has a photo file, downloads its bytes in the background and decodes
	 * them into a Bitmap. A download error leaves the image unset.
	 */
	private void downloadAndDisplayImage(List<ParseUser> users){
		System.out.println("Here");
		//set layout params
		_sivUserProfile.getLayoutParams().height = (_screenHeight / 2);
		
		// Reads only the first user returned; a deleted user leaves the list empty.
		if(!users.isEmpty() && users.get(0).get("photo") != null){
			ParseFile photoFile = (ParseFile) users.get(0).get("photo");
			photoFile.getDataInBackground(new GetDataCallback() {
				public void done(byte[] data, ParseException e) {
					if (e == null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						_sivUserProfile.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
	
	
	private void incrementProfileViews(){
		// Keeps at most one ProfileViews row per pair of profile owner and viewer. The query looks
		// for an existing row, and a new one is written only when none came back, so repeat visits
		// by the same viewer add nothing. ParseUser.getCurrentUser() must not be null here.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("ProfileViews");
		query.whereEqualTo("user", _parseUserId);
		query.whereEqualTo("viewer", ParseUser.getCurrentUser().getObjectId());
		query.findInBackground(new FindCallback<ParseObject>(){
		    
			@Override
		    public void done(List<ParseObject> views, ParseException e) {
		        if (e == null) {
		        	
		        	if(views.size()==0){
		        		
		        		
		        		ParseObject profileView = new ParseObject("ProfileViews");
		        		profileView.put("user", _parseUserId);
		        		profileView.put("viewer", ParseUser.getCurrentUser().getObjectId());
		                // saveEventually queues the write so it can complete later, even if the
		                // device is offline now.
		                profileView.saveEventually();
		        		
		        	}
		        } else {
		            Log.d("score", "Error: " + e.getMessage());
		        }
		    }
		    
		});
		
		
		
		
	}
	/**
	 * Parses with the device's default locale. On a parse failure, including a null dob, the stack
	 * trace is printed and convertedDate keeps the current time, so the age comes out as 0.
	 */
	private int convertStringToDate(String dob) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
		Date convertedDate = new Date();
		
		try {
			convertedDate = dateFormat.parse(dob);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		int age = getAge(convertedDate);
		
		return age;
	}
	
	/**
	 * Starts from the difference of calendar years and subtracts one when the birthday is judged
	 * still ahead this year. Example: born 12 Mar 1990, today 5 Jan 2024 gives 2024 - 1990 = 34,
	 * then birth day-of-year 71 minus today's 5 is more than 3, so the result is 33. The first
	 * test allows three days of slack on day of year, but a later day in the same month is still
	 * caught by the second test. A date after now throws IllegalArgumentException, which this
	 * class does not catch.
	 */
	public static int getAge(Date dateOfBirth) {
		Calendar today = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();

		int age = 0;

		birthDate.setTime(dateOfBirth);
		if (birthDate.after(today)) {
			throw new IllegalArgumentException("Can't be born in the future");
		}
		
		age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

		// If birth day of year is more than 3 days past today's, or the birth
		// month is later than this month, then decrement age one year
		if ((birthDate.get(Calendar.DAY_OF_YEAR) - today
				.get(Calendar.DAY_OF_YEAR) > 3)
				|| (birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH))) {
			age--;

			// If birth date and todays date are of same month and birth day of
			// month is greater than todays day of month then decrement age
		} else if ((birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH))
				&& (birthDate.get(Calendar.DAY_OF_MONTH) > today
						.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		
		return age;
	}
	
	
	/**
	 * Stores the reason with the reporter's id, full name and email and the reported user's id and
	 * name. saveEventually queues the write, and the screen closes at once without waiting for it.
	 */
	public void reportUser(String report){
		ParseUser parseUser = ParseUser.getCurrentUser();
	    ParseObject reportObject = new ParseObject("ReportUser");
	    reportObject.put("reason", report);
	    reportObject.put("reporting_user",parseUser.getObjectId());
	    reportObject.put("reporting_user_name",parseUser.get("user_fullname"));
	    reportObject.put("reporting_user_email",parseUser.get("email"));
	    reportObject.put("reporting_on_user", _parseUserId);
	    reportObject.put("reporting_on_user_name", _parseUserName);
	    reportObject.saveEventually();
	    finish();
	}
	
	/**
	 * Adds a BlockedUser row that pairs the profile shown here with the current user's id.
	 */
	public void blockUser(){
		ParseUser parseUser = ParseUser.getCurrentUser();
		ParseObject obj = new ParseObject("BlockedUser");
		  obj.put("blockedUser",_parseUserId);
		  obj.put("user",parseUser.getObjectId());
		  // The screen closes once the save succeeded; a failure is shown.
		  obj.saveInBackground(new SaveCallback() {
			
			@Override
			public void done(ParseException e) {
				if (e == null) {
					finish();
				} else {
					masterDisplayDialog("Alert!", e.getMessage());
				}
			}
		});
	}
	
	
}
