/*
 * Lists the users the current user has blocked and lets a long press unblock one. On each resume,
 * if the device is online, a Parse cloud function returns a list of user ids. Those ids are copied
 * into blockedUser and used to query the matching ParseUser records. The result replaces _users
 * and the list view is rebuilt. Unblocking deletes the matching BlockedUser rows and then repeats
 * the same fetch, so the list follows the server after each delete.
 */
package com.cyvelin.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.zenvovan.adapter.AdapterBlockedLIst;
import com.zenvovan.utillss.NetworkUtils;
import com.zenvovan.utillss.User;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityBlockList extends MasterActivity {

	private SmartImageView _imageProfile;
	private Context _mContext;
	private static final String ARG_POSITION = "position";
	/**
	 * Users shown in the list; each successful user query replaces the whole list rather than
	 * editing it in place.
	 */
	private List<ParseUser> _users = new ArrayList<ParseUser>();
	/**
	 * Created in onCreate, which runs before the first onResume that reads it.
	 */
	NetworkUtils connectiond;
	/**
	 * Ids from the last cloud call; the callback clears it before refilling, so repeated fetches
	 * never pile up duplicates.
	 */
	List<String> blockedUser = new ArrayList<String>();

	@Override
	public void onResume() {
		super.onResume();
		// Offline, the fetch is skipped and only a toast appears, so the list keeps whatever it
		// last showed.
		if (connectiond.isConnectingToInternet()) {
			getParseUsersForConversation();
		} else {
			Toast.makeText(ActivityBlockList.this,
					"Internet connectivity is required", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_chat_history);
		initActionBar("Blocked List", ACTIONBAR_BACK_BUTTON_VISIBLE, ACTIONBAR_NO_DOT_MENU, ACTIONBAR_HOME_VIEW_NO_CLICK);
		connectiond = new NetworkUtils(ActivityBlockList.this);
	}

	ListView _listView;

	private void displayListView() {
		// A new adapter and long-click listener are built on every successful fetch, so each
		// refresh rebinds the list view from scratch.
		ListAdapter _listAdapter = new AdapterBlockedLIst(_users, this);
		try {
			_listView = (ListView) findViewById(R.id.listView1);
			_listView.setAdapter(_listAdapter);
			_listView.setDividerHeight(0);
			_listView.setTextFilterEnabled(true);

			// A long press opens a confirm dialog; returning true consumes the event so no
			// ordinary click follows.
			_listView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							new AlertDialog.Builder(ActivityBlockList.this)
									.setTitle("Unblock User?")
									.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													final User _user = new User();
													final int pos = position;
													// The row index is looked up in _users when Ok is
													// pressed, so the id comes from whatever list is set
													// at that moment.
													String userId = _users
															.get(pos)
															.getObjectId();

													// Matches rows whose user field is the current
													// user's id and whose blockedUser field is the
													// chosen id, the same pair of fields that blockUser
													// in the chat screen writes.
													ParseQuery<ParseObject> query = ParseQuery
															.getQuery("BlockedUser");
													query.whereEqualTo("user", ParseUser
															.getCurrentUser()
															.getObjectId());
													query.whereEqualTo(
															"blockedUser",
															userId);
													query.findInBackground(new FindCallback<ParseObject>() {

														@Override
														public void done(
																List<ParseObject> userList,
																ParseException e) {

															if (e == null) {

																// Each matching row is deleted on its own, and each
																// delete shows a toast and refreshes the list. With
																// two duplicate rows both happen twice; with no rows
																// nothing visible happens.
																for (int i = 0; i < userList
																		.size(); i++) {
																	ParseObject obj = userList
																			.get(i);
																	obj.deleteInBackground(new DeleteCallback() {

																		@Override
																		public void done(
																				ParseException deleteException) {
																			Toast.makeText(
																					ActivityBlockList.this,
																					deleteException == null ? "user unblocked"
																							: "user error " + deleteException.toString(),
																					1000)
																					.show();
																			getParseUsersForConversation();

																		}

																	});
																}
															} else {
																Toast.makeText(
																		ActivityBlockList.this,
																		"user error "
																				+ e.toString(),
																		1000)
																		.show();
															}

														}
													});
												}
											})
									.setNegativeButton(
											"Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// Do nothing.
												}
											}).show();

							return true;
						}
					});
		} catch (Exception e) {

		}
	}

	/**
	 * Stamps the current user with the current time and an active flag; saveEventually queues the
	 * save so it can finish later if the device is offline.
	 */
	private void postLastActiveTime() {
		Date date = new Date();
		ParseUser user = ParseUser.getCurrentUser();
		user.put("user_last_active", date);
		user.put("user_active", true);
		user.saveEventually();
	}

	private void getParseUsersForConversation() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// An empty parameter map is sent; the function's result alone decides which ids are
		// listed.
		ParseCloud.callFunctionInBackground("getOneWayBlockedId", params,
				new FunctionCallback<List<String>>() {

					public void done(List<String> result, ParseException e) {
						// The list is cleared before the error check. On a null result, the
						// follow-up query runs with an empty id list; an error is shown instead.
						blockedUser.clear();
						if (e == null) {
							blockedUser.clear();
							if (result != null) {
								for (int i = 0; i < result.size(); i++) {
									blockedUser.add(result.get(i));
								}

							}
						} else {
							Toast.makeText(ActivityBlockList.this, "user error " + e.toString(), 1000).show();
							return;
						}
						// Reached only on success, so a failed cloud call leaves the previous list
						// on screen.
						getListOfBlockedUser(blockedUser);

					}
				});

	}

	protected void getListOfBlockedUser(List<String> datalist) {
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereContainedIn("objectId", datalist);
		query.findInBackground(new FindCallback<ParseUser>() {
			@Override
			public void done(List<ParseUser> _usersList, ParseException e) {

				// A failed user query is ignored, leaving the current list unchanged.
				if (e == null) {
					// The previous list is emptied before the field is pointed at the new result.
					_users.clear();
					_users = _usersList;
					displayListView();
				}
			}
		});

	}

}
