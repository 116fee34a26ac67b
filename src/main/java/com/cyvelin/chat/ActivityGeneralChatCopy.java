/*
 * Runs a one-to-one chat screen whose list is refreshed by polling the local chat_history table
 * with a one-second CountDownTimer. getOldConversation reads the database, rebuilds the adapter
 * and restarts the timer, and the timer's onFinish calls getOldConversation again. This forms a
 * reload loop that runs while the screen is resumed and that onPause breaks by cancelling the
 * timer. Sending pushes a JSON payload through Parse and stores the text locally. A scroll
 * listener keeps the newest message in view as the list grows.
 */
package com.cyvelin.chat;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
public class ActivityGeneralChatCopy extends MasterActivity {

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
		// _user must be loaded before the first conversation load, because the local query needs
		// the current user's object id.
		getYourUserData();

		// This first load also starts the polling timer, and onResume starts it again;
		// startCountDownTimer cancels any running timer first, so only one stays live.
		checkForPreviousConversation();
	}

	@Override
	protected void onPause() {

		super.onPause();

		// Stops polling; onResume starts it again.
		stopCountDownTimer();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the polling loop that onPause cancelled.
		startCountDownTimer();
	}

	private void attachWidgets() {
		_listViewComments = (ListView) findViewById(R.id.listView_chat);
		_etMessage = (EditText) findViewById(R.id.editText_message);

		_etMessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Pressing Enter restarts the one-second countdown; returning false lets the
				// EditText still handle the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					startCountDownTimer();
				}
				return false;
			}
		});

		ImageView submitButton = (ImageView) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		_listViewComments.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mLastFirstVisibleItem;
			// Item count seen on the previous onScroll call; comparing against it is how a newly
			// added row is detected.
			private int mLastItemCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// keep the list scrolled to the newest message
				int currentPosition = _listViewComments
						.getLastVisiblePosition();

				// onScroll is called for every scroll and layout pass; only a new message moves
				// the list, so the user can still scroll back.
				if (totalItemCount > mLastItemCount && currentPosition < totalItemCount - 1) {
					// For example, if the count goes from 5 to 6 while the last visible position
					// is 4, the list jumps to position 5; if the count stays at 6 on the next
					// pass, nothing moves.
					_listViewComments.setSelection(totalItemCount - 1);
				}
				mLastItemCount = totalItemCount;

			}
		});

	}

	/**
	 * Asks ChatDataBase to delete the history for this pair of ids, then closes the screen.
	 */
	public void deleteAllChats() {
		ChatDataBase.deleteChat(ActivityGeneralChatCopy.this, _userOtherParseId,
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
	 * With an empty history no adapter is set; otherwise a new AdapterChat is built from scratch
	 * with the screen size on every poll.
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

			JSONObject obj = new JSONObject();
			try {
				obj.put("msg", _etMessage.getText().toString());
				obj.put("action", "com.cyvelin.chat.UPDATE_STATUS");

				obj.put("user_name", _user.getUserName());
				obj.put("flag", true);
				obj.put("fromid", _user.getUserParseObjectId());

				obj.put("toid", _userOtherParseId);

				obj.put("text_time", CurrentDate.getCurrentDate());

				ParsePush push = new ParsePush();
				ParseQuery<ParseInstallation> query = ParseInstallation
						.getQuery();

				query.whereEqualTo("email", email);
				push.setQuery(query);
				push.setData(obj);
				// sendInBackground returns at once, so the local save below happens whether or not
				// the push is delivered.
				push.sendInBackground();
			} catch (JSONException e) {
				// A JSON failure is only logged, and the message is still stored locally.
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
			// This reload shows the new row at once and also restarts the timer.
			getOldConversation();
		}

		dismissKeyBoard();
	}

	private void dismissKeyBoard() {

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					0);
		}
	}

	private void checkForPreviousConversation() {
		getOldConversation();
	}

	/**
	 * Runs on the UI thread from onCreate, sendMessage and the timer's onFinish, which
	 * CountDownTimer delivers on the main thread that created it.
	 */
	private void getOldConversation() {

		_isFetchingData = true;

		gcmMessages = ChatDataBase
				.getAllMessages(this, _userOtherParseId, _user.getUserParseObjectId());

		_isFetchingData = false;

		if (gcmMessages.size() >= 0) {

			messsages_list.clear();

			messsages_list = gcmMessages;
			displayInitialConversation();
			// Restarting the timer at the end of every load keeps polling going, so each pass
			// rereads the whole history.
			startCountDownTimer();
		}
	}

	public void chatReportUser(String report) {

		ParseUser _parseCurrentUser = ParseUser.getCurrentUser();

		ParseObject reportObject = new ParseObject("ReportUser");
		reportObject.put("reason", report);
		reportObject.put("reporting_user", _parseCurrentUser.getObjectId());
		reportObject.put("reporting_user_name",
				_parseCurrentUser.get("user_fullname"));
		reportObject.put("reporting_user_email", _parseCurrentUser.get("email"));

		reportObject.put("reporting_on_user", _userOtherParseId);
		// saveEventually queues the report so it is kept and sent later if the device is offline.
		reportObject.saveEventually();

	}

	/**
	 * Saves a BlockedUser row with the current user in user and the other id in blockedUser, the
	 * fields the block list queries. The screen closes only after a successful save; otherwise the
	 * error message is shown in a dialog.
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

	// polls the local chat history once a second
	private void startCountDownTimer() {

		// Cancelling first keeps a single timer live even when onResume, the Enter key and a
		// reload each start one.
		stopCountDownTimer();
		_isFetchingData = true;
		// With a 1000 ms total and a 1000 ms interval, onFinish fires about one second after
		// start; onTick does no work.
		_timer = new MyTimer(1000, 1000);
		_timer.start();
	}

	private void stopCountDownTimer() {

		// The field is null before the first start.
		if (_timer != null) {
			_timer.cancel();
		}
	}

	public class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {

			// The reload that follows starts a fresh timer, so this cancel only clears the
			// finished one.
			stopCountDownTimer();
			getOldConversation();

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	/**
	 * The single live polling timer; each start replaces it.
	 */
	private MyTimer _timer;

}
