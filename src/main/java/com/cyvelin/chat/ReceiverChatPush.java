package com.cyvelin.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvovan.utillss.ChatDataBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pushes with action com.cyvelin.chat.UPDATE_STATUS that Parse's push receiver hands
 * on. A chat message (flag true) is stored in chat_history and an "AppyChat" broadcast tells the
 * open chat to reload; an "is nearby" push (flag false) is only shown as Parse's notification.
 */
public class ReceiverChatPush extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			JSONObject data = new JSONObject(intent.getStringExtra("com.parse.Data"));
			if (!data.optBoolean("flag")) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put(ChatDataBase.KEY_MESSAGES, data.getString("msg"));
			values.put(ChatDataBase.KEY_FROM_USER, data.getString("fromid"));
			values.put(ChatDataBase.KEY_TO_USER, data.getString("toid"));
			values.put(ChatDataBase.KEY_FROM_USERNAME, data.getString("user_name"));
			values.put(ChatDataBase.KEY_TO_TIME, data.getString("text_time"));
			SQLiteDatabase dataBase = new ChatDataBase(context).getWritableDatabase();
			dataBase.insert(ChatDataBase.CREATE_TABLE_MESSAGES, null, values);
			dataBase.close();
			context.sendBroadcast(new Intent("AppyChat"));
		} catch (JSONException e) {
			Log.e("ReceiverChatPush", "unreadable push: " + e);
		}
	}
}
