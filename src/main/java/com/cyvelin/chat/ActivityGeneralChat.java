/*
 * Runs a one-to-one chat screen with the user whose Parse id and email arrive as intent extras.
 * Sending a message pushes a JSON payload through Parse to that user's installations and writes
 * the same text to the local chat_history table. The visible list is always rebuilt from the local
 * database: on create, after each send, and whenever an AppyChat broadcast arrives while the
 * screen is resumed. deleteAllChats, chatReportUser and blockUser are public entry points that
 * clear the local history, file a ReportUser record, or save a BlockedUser record and close the
 * screen.
 */
package com.cyvelin.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvovan.adapter.AdapterChat;
import com.zenvovan.utillss.ChatDataBase;
import com.zenvovan.utillss.ChatPojo;
import com.zenvovan.utillss.CurrentDate;
import com.zenvovan.utillss.StorageBox;
import com.zenvovan.utillss.User;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ActivityGeneralChat extends MasterActivity {

	private ListView _listViewComments;
	private EditText _etMessage;
	private String _conversationId = "";
	private List<ParseObject> _parseMessages = new ArrayList<ParseObject>();
	private int _screenHeight = 0;
	private int _screenWidth = 0;
	private boolean _isFetchingData = false;
	private User _user;
	ListAdapter _listAdapter;
	/**
	 * Parse object id of the other participant; it keys the push payload, the local rows and the
	 * block and report records.
	 */
	private String _userOtherParseId;

	private ChatDataBase mHelper;
	private SQLiteDatabase dataBase;

	/**
	 * Last list read from the local database; after a reload messsages_list points at the same
	 * list.
	 */
	private ArrayList<ChatPojo> gcmMessages;
	private ArrayList<ChatPojo> messsages_list;
	/**
	 * Other user's email, used only to aim the push at installations whose email field matches.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		initActionBar("Chat", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_CHAT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The caller must supply the _parseUserId and email extras; the bundle is used without a
		// null check.
		Bundle bundle = this.getIntent().getExtras();
		_userOtherParseId = bundle.getString("_parseUserId");
		email = bundle.getString("email");

		mHelper = new ChatDataBase(this);
		messsages_list = new ArrayList<ChatPojo>();

		attachWidgets();

		getScreenSizePixels();
		getScreenSizePixels();
		// _user must be loaded before checkForPreviousConversation, because the local query needs
		// the current user's object id.
		getYourUserData();

		checkForPreviousConversation();
	}

	/**
	 * Any broadcast with the AppyChat action triggers a full reload from the local database; the
	 * intent's contents are not read.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getOldConversation();
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Registered only while resumed and removed in onPause, so broadcasts sent while paused
		// are not seen by this screen.
		registerReceiver(mMessageReceiver, new IntentFilter("AppyChat"));
	}

	@Override
	protected void onPause() {

		super.onPause();

		unregisterReceiver(mMessageReceiver);

	}

	private void attachWidgets() {
		_listViewComments = (ListView) findViewById(R.id.listView_chat);
		_etMessage = (EditText) findViewById(R.id.editText_message);

		ImageView submitButton = (ImageView) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

	}

	/**
	 * Asks ChatDataBase to delete the history for this pair of ids, then closes the screen.
	 */
	public void deleteAllChats() {
		ChatDataBase.deleteChat(ActivityGeneralChat.this, _userOtherParseId,
				_user.getUserParseObjectId());

		finish();

	}

	private void getYourUserData() {
		StorageBox _storagebox = new StorageBox();
		_user = _storagebox.getUsersData(this);
	}

	private void getScreenSizePixels() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		_screenWidth = size.x;
		_screenHeight = size.y;
	}

	/**
	 * With an empty history no adapter is set and the list stays as it was; otherwise a new
	 * AdapterChat is built from scratch with the screen size.
	 */
	private void displayInitialConversation() {
		if (messsages_list.size() > 0) {
			_listAdapter = new AdapterChat(messsages_list, this, _screenWidth,
					_screenHeight);
			_listViewComments.setAdapter(_listAdapter);
			_listViewComments.setTextFilterEnabled(true);
			_listViewComments.setDividerHeight(0);
		}
	}

	/**
	 * TODO move all parse stuff somewhere else
	 */
	private void sendMessage() {
		// Blank input skips both the push and the local save, but the keyboard is still dismissed
		// below.
		if (!(_etMessage.getText().toString().equalsIgnoreCase(""))) {

			// The payload carries the text, the sender's id and name, the recipient id, a
			// timestamp and a fixed action string.
			JSONObject obj = new JSONObject();
			try {
				obj.put("msg", _etMessage.getText().toString());
				obj.put("action", "com.cyvelin.chat.UPDATE_STATUS");

				obj.put("user_name", _user.getUserName());
				obj.put("flag", true);
				obj.put("fromid", _user.getUserParseObjectId());

				obj.put("toid", _userOtherParseId);

				obj.put("text_time", CurrentDate.getCurrentDate());

				// sendInBackground returns at once, so the local save below happens whether or not
				// the push is delivered.
				ParsePush push = new ParsePush();
				ParseQuery<ParseInstallation> query = ParseInstallation
						.getQuery();

				query.whereEqualTo("email", email);
				push.setQuery(query);
				push.setData(obj);
				push.sendInBackground();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			dataBase = mHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("message", _etMessage.getText().toString());
			// message from you so this is your object id
			values.put("from_user", _user.getUserParseObjectId());
			// message to the user

			values.put("to_user", _userOtherParseId);

			values.put("from_user_name", _user.getUserName());
			values.put("keyTime", CurrentDate.getCurrentDate());
			// Stored with the current user as sender and the other user as recipient, the same
			// pair of ids later passed to getAllMessages.
			dataBase.insert("chat_history", null, values);

			dataBase.close();
			_etMessage.setText("");
			// The new message appears only because the list is reloaded from the database; nothing
			// is appended to the adapter directly.
			getOldConversation();
		}

		dismissKeyBoard();
	}

	private void dismissKeyBoard() {

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only if an editor is currently accepting input.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					0);
		}
	}

	private void checkForPreviousConversation() {
		getOldConversation();

	}

	private void getOldConversation() {

		_isFetchingData = true;

		// Synchronous database read on the calling thread, which is the UI thread when called from
		// onCreate, sendMessage or the broadcast receiver.
		gcmMessages = ChatDataBase
				.getAllMessages(this, _userOtherParseId, _user.getUserParseObjectId());

		_isFetchingData = false;

		if (gcmMessages.size() >= 0) {

			// Empties the old list, then points messsages_list at the freshly read one.
			messsages_list.clear();

			messsages_list = gcmMessages;
			displayInitialConversation();
		}
	}

	public void chatReportUser(String report) {

		ParseUser _parseCurrentUser = ParseUser.getCurrentUser();

		// saveEventually queues the report so it is kept and sent later if the device is offline.
		ParseObject reportObject = new ParseObject("ReportUser");
		reportObject.put("reason", report);
		reportObject.put("reporting_user", _parseCurrentUser.getObjectId());
		reportObject.put("reporting_user_name",
				_parseCurrentUser.get("user_fullname"));
		reportObject.put("reporting_user_email", _parseCurrentUser.get("email"));

		reportObject.put("reporting_on_user", _userOtherParseId);
		reportObject.saveEventually();

	}

	/**
	 * "user" holds the blocker and "blockedUser" holds the blocked id. ActivityBlockList queries
	 * on these same fields. The screen closes once the save succeeded; a failure is shown.
	 */
	public void blockUser() {
		ParseUser _parseCurrentUser = ParseUser.getCurrentUser();

		ParseObject obj = new ParseObject("BlockedUser");
		obj.put("blockedUser", _userOtherParseId);
		obj.put("user", _parseCurrentUser.getObjectId());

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
