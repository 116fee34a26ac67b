package com.zenvovan.adapter;

import android.content.Context;

import com.cyvelin.chat.R;
import com.parse.ParseUser;

import java.util.List;

/**
 * Users close by: photo and screen name.
 */
public class AdapterUsersClose extends AdapterChatHistory {

	public AdapterUsersClose(List<ParseUser> users, Context context) {
		super(users, context, R.layout.cell_user_close);
	}
}
