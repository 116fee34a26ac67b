/*
 * Sends a Parse push announcing that the current user is nearby to each stored user who has not
 * yet been notified and whose filters match. It then marks every such row as notified. sendpush
 * reads rows with lname 0, checks opposite_gender against the stored user_gender and the stored
 * dob value against the row's age bounds. It targets active installations whose email matches the
 * row. The status update runs whenever at least one row was read, whether or not a push was sent.
 */
package com.zenvovan.utillss;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPushActivity {
	Context mContext;
	private DbHelper mHelper;
	private SQLiteDatabase dataBase;
	private User _user;
	private StorageBox _storageBox;
	TinyDB tinyDB;
	String userGender;

	public SendPushActivity(Context appContext) {
		mContext = appContext;
		mHelper = new DbHelper(mContext);
	}

	public void sendpush() {

		dataBase = mHelper.getWritableDatabase();
		tinyDB = new TinyDB(mContext);
		_storageBox = new StorageBox();
		_user = _storageBox.getUsersData(mContext);
		userGender = tinyDB.getString("user_gender");

		Cursor mCursor = dataBase.rawQuery("SELECT * FROM " + DbHelper.TABLE_NAME
				+ " where lname = '0'", null);

		if (mCursor.moveToFirst()) {
			do {
				// Column 6 is opposite_gender: 0 accepts any gender, and 1 accepts only rows whose
				// gender in column 3 differs from user_gender, ignoring case.
				if(mCursor.getInt(6) == 0 || (mCursor.getInt(6) == 1 && !userGender.equalsIgnoreCase(mCursor.getString(3)))) {
					String dob = tinyDB.getString("dob");
					// The stored dob is parsed directly as an integer age; a non-numeric value
					// throws NumberFormatException to the caller.
					int age = Integer.valueOf(dob);
					// Inclusive bounds from columns 5 and 4; e.g. values 18 and 30 accept ages 18
					// through 30.
					if (age >= mCursor.getInt(5) && age <= mCursor.getInt(4)) {
								JSONObject obj = new JSONObject();
							try {
								obj.put("alert", _user.getUserScreenUserName() + "  is nearby");
								obj.put("title", _user.getUserName());
								obj.put("action", "com.cyvelin.chat.UPDATE_STATUS");
								obj.put("msg", _user.getUserScreenUserName());
								obj.put("flag", false);
								ParsePush push = new ParsePush();
								ParseQuery<ParseInstallation> query = ParseInstallation
										.getQuery();
								// Column 1 is the row's email; only installations flagged isActive
								// receive the push.
								query.whereEqualTo("email",
										mCursor.getString(1));
								query.whereEqualTo("isActive", true);
								push.setQuery(query);
								push.setData(obj);
								push.sendInBackground();
				
							} catch (JSONException e) {
								Toast.makeText(mContext,
										"Error " + e.toString(), 1000).show();
								e.printStackTrace();
							}
					}
				}
			} while (mCursor.moveToNext());
			// The update happens only when the query returned at least one row.
			dataBase.close();
			// The database is closed first because updateDatabase opens its own connection.
			updateDatabase();
		} else {
			dataBase.close();
		}
		mCursor.close();
	}

	private void updateDatabase() {
		dataBase = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DbHelper.KEY_STATUS, 1);
		// Marks every row with lname 0 as 1, including rows whose filters failed, so none of them
		// is pushed again.
		dataBase.update(DbHelper.TABLE_NAME, values, DbHelper.KEY_STATUS + "=0", null);
		dataBase.close();
	}

	private int convertStringToDate(String dob) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM/dd/yyyy hh:mm:ss aa");
		Date convertedDate = new Date();
		try {
			convertedDate = dateFormat.parse(dob);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getAge(convertedDate);
	}

	/**
	 * Takes the year difference and subtracts one if the birth day-of-year is more than 3 past
	 * today's or the birth month is later, or else if the months match and the birth day is later;
	 * e.g. birth month 5, current month 3 and a 24-year gap give 23. Future birth dates throw
	 * IllegalArgumentException.
	 */
	public static int getAge(Date dateOfBirth) {
		Calendar today = Calendar.getInstance();
		Calendar birthDate = Calendar.getInstance();

		int age = 0;

		birthDate.setTime(dateOfBirth);
		if (birthDate.after(today)) {
			throw new IllegalArgumentException(
					"Can't be born in the future");
		}

		age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);

		if (birthDate.get(Calendar.DAY_OF_YEAR)
				- today.get(Calendar.DAY_OF_YEAR) > 3
				|| birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH)) {
			age--;
		} else if (birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
				&& birthDate.get(Calendar.DAY_OF_MONTH) > today
						.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}

		return age;
	}

}
