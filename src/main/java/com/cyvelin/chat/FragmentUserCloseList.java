/*
 * Lists other Parse users for the current user and rebuilds the list on every resume or
 * refreshList call. fetchParseUsers builds a ParseUser query from stored preferences and
 * current-user fields. The query keeps visible users, a minimum age, optionally the opposite
 * gender, and excludes blocked ids and the user themself. The background result replaces _users
 * and displayListView attaches a new adapter. Tapping a row opens the user profile screen with
 * that user's id, name, formatted birth date and likes.
 */
package com.cyvelin.chat;

import android.annotation.SuppressLint;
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

import com.zenvovan.adapter.AdapterUsersClose;
import com.zenvovan.utillss.TinyDB;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentUserCloseList extends Fragment {
	private static final String ARG_POSITION = "position";

	/**
	 * Row positions index into this list, so the adapter and the click handler must read the same
	 * list.
	 */
	private List<ParseUser> _users = new ArrayList<ParseUser>();

	private Context _mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container != null) {
			_mContext = container.getContext();
		}

		return container == null ? null : inflater.inflate(
				R.layout.fragment_user_chat_history, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		fetchParseUsers();
	}

	public void refreshList() {
		fetchParseUsers();
	}

	@SuppressLint("SimpleDateFormat")
	private void displayListView() {

		ListAdapter _listAdapter = new AdapterUsersClose(_users, _mContext);

		try {
			// attach adapter to listview
			ListView _listView = (ListView) getView().findViewById(
					R.id.listView1);
			_listView.setAdapter(_listAdapter);
			_listView.setDividerHeight(0);

			// enables filtering for listview... if needed
			_listView.setTextFilterEnabled(true);

			// attach listview interaction
			_listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// pass all parse data over to the user profile

							Intent _intentGeneralUserProfile = new Intent(
									_mContext, ActivityGeneralUserProfile.class);
							// add parseUser Id to intent
							_intentGeneralUserProfile
									.putExtra("_parseUserId", _users
											.get(position).getObjectId());
							_intentGeneralUserProfile.putExtra(
									"_parseUserName",
									_users.get(position).getUsername());
							// The birth date is sent as text such as "03/05/1990 12:00:00 AM"
							// under the "_parseUserAge" key.
							Date dateTime = _users.get(position).getDate("dob");
							SimpleDateFormat formatter = new SimpleDateFormat(
									"MM/dd/yyyy hh:mm:ss aa");
							String dateOfBirth = formatter.format(dateTime);
							_intentGeneralUserProfile.putExtra(
									"_parseUserAge", dateOfBirth);
							_intentGeneralUserProfile.putExtra(
									"_parseUserLikes", _users.get(position)
											.getString("user_likes"));

							startActivity(_intentGeneralUserProfile);
						}
					});

		} catch (Exception ee) {
		}
	}

	public void fetchParseUsers() {
		TinyDB db = new TinyDB(getActivity());
		// The stored preference and gender decide the optional gender filter below.
		boolean boolOppositeSex = db.getBoolean("user_only_search_opposite_gender");
		String userGender = db.getString("user_gender");

		ParseUser currentUser = ParseUser.getCurrentUser();

		ParseQuery<ParseUser> query = ParseUser.getQuery();
		if (boolOppositeSex) {
			// Only a stored "MALE", in any case, searches for Female. Any other value, including
			// an empty one, searches for Male.
			if (userGender.equalsIgnoreCase("MALE")) {
				query.whereEqualTo("user_gender", "Female");
			} else {
				query.whereEqualTo("user_gender", "Male");
			}
		}

		// only user visible
		query.whereEqualTo("user_visible", true);

		// minimum age range
		Date lowerAgeAllowed = new Date();
		// The cutoff is moved back by the user's lower age bound. With 18, only users born at
		// least 18 years before now match.
		lowerAgeAllowed.setYear(lowerAgeAllowed.getYear()
				- (Integer.valueOf((currentUser.getInt("user_lower_age_range")))));
		query.whereLessThanOrEqualTo("dob", lowerAgeAllowed);
		

		// get list of blocked users
		List<String> blockedUsers = new ArrayList<String>();
		// Ids the current user has blocked, or null when the field is absent.
		blockedUsers = currentUser.getList("blocked_users");
		if (blockedUsers != null) {
			// dont show these ones...
			// first add themselves
			// a copy, so the user's own stored list is left as it is
			blockedUsers = new ArrayList<String>(blockedUsers);
			blockedUsers.add(currentUser.getObjectId());

			// The user's own id is always excluded, whether or not a blocked list exists.
			query.whereNotContainedIn("objectId", blockedUsers);
		} else {

			// first add themselves
			blockedUsers = new ArrayList<String>();
			blockedUsers.add(currentUser.getObjectId());
			query.whereNotContainedIn("objectId", blockedUsers);
		}

		query.findInBackground(new FindCallback<ParseUser>() {
			public void done(List<ParseUser> _usersList, ParseException e) {
				// nothing to show once the screen is gone
				if (e == null && getActivity() != null) {

					// The field then points at the returned list, so the adapter built next reads
					// the query result.
					_users.clear();
					_users = _usersList;
					// Shows the number of users found on each fetch.
					Toast.makeText(getActivity(),"no of user" + _usersList.size(), Toast.LENGTH_SHORT).show();

					displayListView();
				}
			}
		});
	}
}
