/*
 * Shows the users the local chat database has conversations with, minus blocked users and the
 * current user, and opens ActivityGeneralChat for a tapped row. Both onCreateView and onResume
 * first check connectivity. They then fetch blocked ids from the "getBlockedId" cloud function and
 * pass them to ChatDataBase.getAllUserId. The resulting ids feed a Parse user query, and its
 * results rebuild the list. blockedUser and _users are shared by these asynchronous callbacks.
 * onCreateView also marks the current user active.
 */
package com.cyvelin.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.zenvovan.adapter.AdapterChatHistory;
import com.zenvovan.utillss.ChatDataBase;
import com.zenvovan.utillss.NetworkUtils;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FragmentContactList extends Fragment {
	private List<ParseUser> _users = new ArrayList<ParseUser>();
	private Context _mContext;
	List<String> blockedUser = new ArrayList<String>();
	NetworkUtils connectiond;
	private static final String ARG_POSITION = "position";
	private SmartImageView _imageProfile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a parent container nothing is inflated and no data load starts.
		if (container == null) {
			return null;
		}
		// Kept for the callbacks and the adapter, which run after this method returns.
		_mContext = container.getContext();

		View rootView = inflater.inflate(R.layout.fragment_user_chat_history, container, false);
		connectiond = new NetworkUtils(getActivity());
		if (connectiond.isConnectingToInternet()) {
			ParseCloud.callFunctionInBackground("getBlockedId", new HashMap<String, Object>(),
					new FunctionCallback<List<String>>() {
				public void done(List<String> response, ParseException exception) {
					// On failure the previous blocked ids stay, and the user lookup below still
					// runs, so the list is still refreshed.
					if (exception == null) {
						blockedUser.clear();
						if (response != null) {
							for (int i = 0; i < response.size(); i++) {
								blockedUser.add(response.get(i));
							}
						}
					}

					// The blocked ids go to ChatDataBase.getAllUserId with the context; the ids it
					// returns bound the Parse query.
					ArrayList<String> alluserdid = ChatDataBase.getAllUserId(_mContext, blockedUser);
					getParseUsersForConversation(alluserdid);
				}
			});

		} else {
			Toast.makeText(getActivity(), "Internet connectivity is required", Toast.LENGTH_LONG).show();
		}

		postLastActiveTime();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// connectiond is created in onCreateView, which runs before onResume in the fragment
		// lifecycle.
		if (connectiond.isConnectingToInternet()) {
			ParseCloud.callFunctionInBackground("getBlockedId", new HashMap<String, Object>(),
					new FunctionCallback<List<String>>() {
				public void done(List<String> response, ParseException exception) {
					if (exception == null) {
						blockedUser.clear();
						if (response != null) {
							for (int i = 0; i < response.size(); i++) {
								blockedUser.add(response.get(i));
							}
						}
					}

					ArrayList<String> alluserdid = ChatDataBase.getAllUserId(_mContext, blockedUser);
					getParseUsersForConversation(alluserdid);
				}
			});

		} else {
			Toast.makeText(getActivity(), "Internet connectivity is required", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * A new adapter is built from the current _users on every completed query, replacing the
	 * previous one.
	 */
	private void displayListView() {
		ListAdapter _listAdapter = new AdapterChatHistory(_users, _mContext);

		// getView() is null once the fragment's view is gone, so a callback arriving late ends in
		// the catch and changes nothing.
		try {
			ListView _listView = (ListView) getView().findViewById(R.id.listView1);
			_listView.setAdapter(_listAdapter);
			_listView.setDividerHeight(0);
			_listView.setTextFilterEnabled(true);

			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(getActivity(), ActivityGeneralChat.class);
					// position indexes _users, the same list the adapter was built from, so the
					// tapped row and the extras match.
					intent.putExtra("_parseUserId", _users.get(position).getObjectId());
					intent.putExtra("email", _users.get(position).getString("email"));
					startActivity(intent);

				}
			});

		} catch (Exception e) {
		}
	}

	private void postLastActiveTime() {
		Date date = new Date();
		ParseUser user = ParseUser.getCurrentUser();
		// Sets both the timestamp and an explicit active flag on the current user.
		user.put("user_last_active", date);
		user.put("user_active", true);

		// saveEventually queues the save and sends it when the network allows.
		user.saveEventually();

	}

	/**
	 * Ids must be in alluserdid and differ from the current user's id; for ids {a, b, me}, only
	 * users a and b are fetched.
	 */
	private void getParseUsersForConversation(ArrayList<String> alluserdid) {

		List<String> arrayList = new ArrayList<String>();
		arrayList.add(ParseUser.getCurrentUser().getObjectId());
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereContainedIn("objectId", alluserdid);
		query.whereNotContainedIn("objectId", arrayList);
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> _usersList, ParseException e) {

				// On a query error the list on screen is left unchanged.
				if (e == null) {
					_users.clear();
					_users = _usersList;
					displayListView();
				}

			}
		});
	}
}
