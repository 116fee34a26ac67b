/*
 * Stores chat messages in a local SQLite database named appychathistory with a single chat_history
 * table. The static helpers open the file directly by name through the Context, not through this
 * helper, so they need onCreate to have built the table first. Each helper opens, reads or
 * deletes, and closes the database in one call. The two readers catch SQLiteException and return
 * whatever they collected, which may be an empty list.
 */
package com.zenvovan.utillss;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatDataBase extends SQLiteOpenHelper {

	static String DATABASE_NAME = "appychathistory";

	public static final String CREATE_TABLE_MESSAGES = "chat_history";
	/**
	 * Only dropped in onUpgrade; onCreate never creates this table.
	 */
	public static final String CREATE_TABLE_CONVERSATION = "Conversation";

	public static final String KEY_ID = "id";
	public static final String KEY_MESSAGES = "message";
	public static final String KEY_FROM_USER = "from_user";
	public static final String KEY_TO_TIME = "keyTime";
	public static final String KEY_TO_USER = "to_user";
	public static final String KEY_FROM_USERNAME = "from_user_name";
	public static final String KEY_CONVERSION_ID = "conversation_id";

	Context mcontext;

	public ChatDataBase(Context context) {
		// Version 1; raising it runs onUpgrade, which drops both tables and recreates
		// chat_history, losing stored messages.
		super(context, DATABASE_NAME, null, 1);
		mcontext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The column order id, message, from_user, to_user, from_user_name, keyTime is what
		// getAllMessages relies on when it reads by index.
		String _MESSAGES = "create table " + CREATE_TABLE_MESSAGES + " ("
				+ KEY_ID + " integer primary key autoincrement, "
				+ KEY_MESSAGES + " text not null," + KEY_FROM_USER
				+ " text not null," + KEY_TO_USER + " text not null,"
				+ KEY_FROM_USERNAME + " text not null," + KEY_TO_TIME
				+ " text not null" + ")";
		db.execSQL(_MESSAGES);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + CREATE_TABLE_MESSAGES);
		db.execSQL("DROP TABLE IF EXISTS " + CREATE_TABLE_CONVERSATION);

		onCreate(db);
	}

	public static void deleteChat(Context context, String otherid, String myid) {
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		// Deletes every message where the other user is either the sender or the recipient.
		db.delete(CREATE_TABLE_MESSAGES, KEY_FROM_USER + "=? or "
				+ KEY_TO_USER + "=?", new String[] { otherid, otherid });
		db.close();
	}

	/**
	 * Returns distinct to_user values that are not in useridz, in the order first seen; e.g. rows
	 * a, b, a with useridz [b] give [a].
	 */
	public static ArrayList<String> getAllUserId(Context context,
			List<String> useridz) throws SQLiteException {
		ArrayList<String> arraylist = new ArrayList<String>();
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		try {
			Cursor cursor = db.query(CREATE_TABLE_MESSAGES,
					new String[] { KEY_TO_USER }, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					String data = cursor.getString(0);
					if (!useridz.contains(data) && !arraylist.contains(data)) {
						arraylist.add(data);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.close();
		return arraylist;
	}

	public static ArrayList<ChatPojo> getAllMessages(Context context,
			String _userOtherParseId, String myParseId) throws SQLiteException {
		ArrayList<ChatPojo> arrayList = new ArrayList<ChatPojo>();
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME,
				SQLiteDatabase.OPEN_READWRITE, null);
		try {
			// Matches messages sent by or to the other user; no ordering is requested.
			Cursor cursor = db.query(CREATE_TABLE_MESSAGES, null,
					KEY_FROM_USER + "=? or " + KEY_TO_USER + "=?", new String[] {
							_userOtherParseId, _userOtherParseId }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					// Indexes 2, 1, 4 and 5 are from_user, message, from_user_name and keyTime.
					ChatPojo gcmMessage = new ChatPojo(cursor.getString(2),
							cursor.getString(1), cursor.getString(4),
							cursor.getString(5));
					arrayList.add(gcmMessage);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		db.close();
		return arrayList;
	}

}
