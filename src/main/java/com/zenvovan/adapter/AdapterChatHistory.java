package com.zenvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyvelin.chat.R;
import com.loopj.android.image.SmartImageView;
import com.parse.ParseUser;

import java.util.List;

/**
 * Users from the chat history: photo and screen name.
 */
public class AdapterChatHistory extends ArrayAdapter<ParseUser> {

	private final int _layout;

	public AdapterChatHistory(List<ParseUser> users, Context context) {
		this(users, context, R.layout.cell_chat_history);
	}

	/** For rows of another layout with the same name and photo views. */
	protected AdapterChatHistory(List<ParseUser> users, Context context, int layout) {
		super(context, layout, users);
		_layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(_layout, parent, false);
		}
		ParseUser user = getItem(position);
		((TextView) row.findViewById(R.id.textView_user_name)).setText(user.getString("username_screen"));
		showPhoto((SmartImageView) row.findViewById(R.id.imageView_list_profile), user);
		return row;
	}

	/** The user's photo, or the sample picture when there is none. */
	static void showPhoto(SmartImageView view, ParseUser user) {
		if (user.has("photo")) {
			view.setImageUrl(user.getParseFile("photo").getUrl());
		} else {
			view.setImageResource(R.drawable.img_sample_profile);
		}
	}
}
