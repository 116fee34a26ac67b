/*
 * Shows the same conversation list as a pull-to-refresh list whose inner adapter reads _users
 * directly. It also turns a last-active time into "online" or "offline" and a birth date into an
 * age and an age bracket. getBlockedUser fetches blocked ids from "getBlockedId", then
 * getParseUsersForConversation queries Parse for users whose ids come from ChatDataBase, excluding
 * the current user. The results replace _users and the adapter is notified. The chain starts from
 * onCreateView, adapter.loadData, each pull, and onResume when connected. refreshList reuses the
 * stored blocked ids without fetching them again.
 */
package com.cyvelin.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.zenvovan.utillss.ChatDataBase;
import com.zenvovan.utillss.NetworkUtils;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import eu.dorteto.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FragmentContactListCOPY extends Fragment {
	private List<ParseUser> _users = new ArrayList<ParseUser>();
	private Context _mContext;
	/**
	 * Static, so it is shared by every instance; it is pointed at the same list object as
	 * blockedUser, so later clears of blockedUser show through it too.
	 */
	public static List<String> blockedUserforchat = new ArrayList<String>();

	List<String> blockedUser = new ArrayList<String>();
	NetworkUtils connectiond;
	ParseUser user;
	String username;
	ParseGeoPoint parseGeoPoint;
	String userobjId;
	private String uri;
	private PullToRefreshListView listView;
	private PullToRefreshListViewSampleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_mContext = container.getContext();

		connectiond = new NetworkUtils(getActivity());

		getBlockedUser();

		View rootView = inflater
				.inflate(R.layout.fragment_user_chat_history_copy, container,
						false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_to_refresh_listview1);
		// The abstract inner adapter already implements every BaseAdapter method, so an empty
		// anonymous subclass is enough to create it.
		adapter = new PullToRefreshListViewSampleAdapter() {

		};

		// Starts a second blocked-id fetch alongside the one above; each one reloads the users
		// when it finishes.
		adapter.loadData();

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				adapter.loadData();
				// The refresh indicator is dismissed after a fixed 1000 ms, whether or not the
				// query has finished.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 1000);
			}
		});
		listView.setAdapter(adapter);
		return rootView;
	}

	private void getBlockedUser() {
		ParseCloud.callFunctionInBackground("getBlockedId",
				new HashMap<String, Object>(),
				new FunctionCallback<List<String>>() {
					public void done(List<String> response,
							ParseException exception) {
						if (exception == null) {
							blockedUser.clear();
							if (response != null) {
								for (int i = 0; i < response.size(); i++) {
									blockedUser.add(response.get(i));
								}
								// Only set when a response list arrived; a failed or empty
								// response leaves the static field as it was.
								blockedUserforchat=blockedUser;
							}
						}

						// Runs on failure too, so users are reloaded with whatever blocked ids are
						// stored.
						getParseUsersForConversation();
					}
				});

	}

	private void getParseUsersForConversation() {
		// blockedUser is read when this runs, so it reflects the latest completed fetch.
		ArrayList<String> alluserdid = ChatDataBase.getAllUserId(_mContext,
				blockedUser);
		List<String> arrayList = new ArrayList<String>();
		// The current user's own id goes into the exclusion list so they never appear in their own
		// contacts.
		arrayList.add(ParseUser.getCurrentUser().getObjectId());
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		query.whereContainedIn("objectId", alluserdid);
		query.whereNotContainedIn("objectId", arrayList);
		query.findInBackground(new FindCallback<ParseUser>() {

			@Override
			public void done(List<ParseUser> _usersList, ParseException e) {

				if (e == null) {
					_users.clear();
					// The adapter reads _users on every getCount and getView; the list is told.
					_users = _usersList;
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		if (connectiond.isConnectingToInternet()) {
			getBlockedUser();

		} else {
			Toast.makeText(getActivity(), "Internet connectivity is required",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Skips the blocked-id fetch and queries with the ids already stored in blockedUser.
	 */
	public void refreshList() {
		if (connectiond.isConnectingToInternet()) {
			getParseUsersForConversation();

		} else {
			Toast.makeText(getActivity(), "Internet connectivity is required",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses whole seconds after integer division. A gap of 180999 ms becomes 180 s and gives
	 * "online", while 181000 ms gives "offline". A last-active time in the future gives a negative
	 * gap and so "online".
	 */
	public static String getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillisec = date2.getTime() - date1.getTime();
		long diffInSec = diffInMillisec / 1000;
		String lastseen = "online";
		if (diffInSec <= 3 * 60) // 3min
		{
			lastseen = "online";
		} else {
			lastseen = "offline";
		}

		return lastseen;
	}

	/**
	 * Subtracts the years, then removes one if this year's birthday has not come yet. Born on day
	 * 10 of the current month 30 years ago and checked on day 9, this gives 29.
	 */
	public int masterGetAge(java.util.Date dob) {

		Calendar now = Calendar.getInstance();
		Calendar dobCal = Calendar.getInstance();

		dobCal.setTime(dob);

		// A future date throws, and getView passes the stored "dob" straight in, so such a user
		// makes that row throw.
		if (dobCal.after(now)) {
			throw new IllegalArgumentException("Can't be born in the future");
		}

		int year1 = now.get(Calendar.YEAR);
		int year2 = dobCal.get(Calendar.YEAR);

		int age = year1 - year2;

		int month1 = now.get(Calendar.MONTH);
		int month2 = dobCal.get(Calendar.MONTH);
		if (month2 > month1) {
			age--;
		} else if (month1 == month2) {
			int day1 = now.get(Calendar.DAY_OF_MONTH);
			int day2 = dobCal.get(Calendar.DAY_OF_MONTH);
			if (day2 > day1) {
				age--;
			}
		}

		return age;
	}

	/**
	 * Six-year brackets from the upper bound down: 23 gives "18 - 23 years" and 24 gives "24 - 29
	 * years". Any age under 18 also gives "18 - 23 years", and 48 or more gives "48 + years".
	 */
	public String masterGetAgeText(int age) {
		String ageGroupText = "";

		if (age < 24)
			ageGroupText = "18 - 23 years";
		else if (age < 30)
			ageGroupText = "24 - 29 years";
		else if (age < 36)
			ageGroupText = "30 - 35 years";
		else if (age < 42)
			ageGroupText = "36 - 41 years";
		else if (age < 48)
			ageGroupText = "42 - 47 years";
		else
			ageGroupText = "48 + years";

		return ageGroupText;
	}

	public abstract class PullToRefreshListViewSampleAdapter extends
	BaseAdapter {

		public class ViewHolder {
			public String id;
			public TextView name;
		}

		/**
		 * notifyDataSetChanged fires at once with the old _users; the new results notify again
		 * when the query completes.
		 */
		public void loadData() {
			getBlockedUser();
			notifyDataSetChanged();
		}

		@Override public int getCount() {
			// Reads the fragment's _users field on each call, so it sees the list that replaced
			// the old one.
			return _users.size();
		}

		@Override public Object getItem(int position) {
			return _users.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are reused, so every field set for one user is set or cleared for each position,
		 * or a recycled row would show stale data.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = (LinearLayout) LayoutInflater.from(_mContext).
						inflate(R.layout.cell_chat_history, parent, false);

			}

			final ParseUser user = _users.get(position);

			LinearLayout mainll=(LinearLayout)row.findViewById(R.id.mainllchat);
			SmartImageView _smiProfile = (SmartImageView) row
					.findViewById(R.id.imageView_list_profile);
			TextView _tvUserName = (TextView) row
					.findViewById(R.id.textView_user_name);
			final TextView _tvUserDistance = (TextView) row
					.findViewById(R.id.textView_user_distance);

			TextView _tvUserAgeRange = (TextView) row
					.findViewById(R.id.textView_user_age_range);

			// Users without a "photo" file get the bundled sample image instead of a remote URL.
			if (user.has("photo")) {
				uri = user.getParseFile("photo").getUrl();
				_smiProfile.setImageUrl(uri);
			} else {

				_smiProfile.setImageResource(R.drawable.img_sample_profile);
			}

			_tvUserName.setText(user.getString("username_screen"));
			// a user with no birth date shows no age
			int age = user.getDate("dob") == null ? -1 : masterGetAge(user.getDate("dob"));

			// The bracket text is empty when age is -1.
			_tvUserAgeRange
			.setText(age < 0 ? "" : masterGetAgeText(age));

			Date dt1 = new Date();
			if (dt1 != null) {
				// Only users with "user_last_active" get a status text and a click handler; a
				// recycled row loses its old ones.
				_tvUserDistance.setText("");
				mainll.setOnClickListener(null);
				if (user.getDate("user_last_active") != null) {
					Log.e("last seen", " abhi  "
							+ user.getDate("user_last_active"));
					String diff = getDateDiff(user.getDate("user_last_active"),
							dt1, TimeUnit.HOURS);
					
					// Captures this row's final user, so a tap opens the chat for the user shown
					// even after the row is rebound.
					mainll.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
													Intent intent = new Intent(getActivity(), ActivityGeneralChat.class);
													intent.putExtra("_parseUserId", user.getObjectId());
													intent.putExtra("email", user.getString("email"));
													startActivity(intent);
						}
					});
					

					// The status text is the "online" or "offline" string from getDateDiff, using
					// a three-minute limit.
					if (diff.equalsIgnoreCase("online")) {
						_tvUserDistance.setText(diff);
					} else {
						_tvUserDistance.setText(diff);
					}
				}

			}

			return  row;
		}
	}

}
