/*
 * Rows are recycled. Each row shows username_screen, an age text worked out from "dob" by the
 * MasterActivity helpers, and a photo through AdapterChatHistory.showPhoto, the same photo rule
 * the history list uses.
 */
package com.zenvovan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvelin.chat.MasterActivity;
import com.cyvelin.chat.R;
import com.loopj.android.image.SmartImageView;
import com.parse.ParseUser;

import java.util.List;

/**
 * Blocked users: photo, screen name and age bracket.
 */
public class AdapterBlockedLIst extends ArrayAdapter<ParseUser> {

	/**
	 * Kept as a MasterActivity rather than a plain Context because masterGetAge and
	 * masterGetAgeText live there.
	 */
	private final MasterActivity _activity;

	public AdapterBlockedLIst(List<ParseUser> users, MasterActivity activity) {
		super(activity, R.layout.cell_blocked_list, users);
		_activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates only when there is no recycled row to reuse.
		if (row == null) {
			row = LayoutInflater.from(_activity).inflate(R.layout.cell_blocked_list, parent, false);
		}
		ParseUser user = getItem(position);
		((TextView) row.findViewById(R.id.textView_user_name_block)).setText(user.getString("username_screen"));
		((TextView) row.findViewById(R.id.textView_user_age_range_block)).setText(user.getDate("dob") == null ? ""
				: _activity.masterGetAgeText(_activity.masterGetAge(user.getDate("dob"))));
		AdapterChatHistory.showPhoto((SmartImageView) row.findViewById(R.id.imageView_list_block), user);
		return row;
	}
}
