/*
 * Each row picks its side and bubble drawable by comparing the message's sender with the user's
 * own Parse object id. That id is read once from StorageBox when the adapter is built.
 */
package com.zenvovan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.chat.R;
import com.zenvovan.utillss.ChatPojo;
import com.zenvovan.utillss.StorageBox;

import java.util.List;

/**
 * Chat rows: the user's own messages sit on the right, the other user's on the left, each bubble
 * at most two thirds of the screen wide.
 */
public class AdapterChat extends ArrayAdapter<ChatPojo> {

	private final String _myParseId;
	private final int _bubbleWidth;

	public AdapterChat(List<ChatPojo> messages, Context context, int screenWidth, int screenHeight) {
		super(context, R.layout.cell_chat, messages);
		// Read once here, so a stored id that changes later is not seen by this adapter.
		_myParseId = new StorageBox().getUsersData(context).getUserParseObjectId();
		// Multiplies before dividing in integer arithmetic: a 1080 pixel wide screen gives 2160 /
		// 3 = 720.
		_bubbleWidth = screenWidth * 2 / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.cell_chat, parent, false);
		}
		ChatPojo message = getItem(position);
		// getFromUser must be non-null, since equals is called on it.
		boolean mine = message.getFromUser().equals(_myParseId);

		LinearLayout parentLayout = (LinearLayout) row.findViewById(R.id.linear_layout_chat_parent);
		// Gravity and background are set on both branches every time, because a recycled row may
		// still hold the other side's look.
		parentLayout.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
		row.findViewById(R.id.linear_layout_chat_background).setBackgroundResource(
				mine ? R.drawable.img_bubble_right : R.drawable.img_bubble_left);

		TextView text = (TextView) row.findViewById(R.id.textView_chat_message);
		text.setMaxWidth(_bubbleWidth);
		text.setText(message.getMessage());
		((TextView) row.findViewById(R.id.textView_chat_message_time)).setText(message.getTime());
		return row;
	}
}
