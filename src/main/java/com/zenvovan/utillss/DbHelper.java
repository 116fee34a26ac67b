/*
 * Holds the local appychat database, whose single user_location table holds other users' records.
 * SendPushActivity reads and flags these records, and LoggerService empties the table daily.
 */
package com.zenvovan.utillss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	static String DATABASE_NAME = "appychat";
	public static final String TABLE_NAME = "user_location";
	public static final String KEY_ID = "id";
	public static final String KEY_OJJECTID = "object_id";
	public static final String KEY_EAMIL = "email";
	/**
	 * Stored as column lname; SendPushActivity treats 0 as not yet notified and sets it to 1 after
	 * a pass.
	 */
	public static final String KEY_STATUS = "lname";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_LOWER_RANGE = "upper_range";
	public static final String KEY_UPPER_RANGE = "lower_range";
	public static final String KEY_OPPOSITE_GENDER = "opposite_gender";

	Context mcontext;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		mcontext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Creates columns in the order object_id, email, lname, gender, lower_range, upper_range,
		// opposite_gender, and SendPushActivity reads them by these positions.
		String CREATE_TABLE = "create table " + TABLE_NAME + " (" + KEY_OJJECTID
				+ " text primary key, " + KEY_EAMIL + " text not null,"
				+ KEY_STATUS + " integer not null," + KEY_GENDER
				+ " text not null," + KEY_UPPER_RANGE
				+ " integer not null," + KEY_LOWER_RANGE
				+ " integer not null," + KEY_OPPOSITE_GENDER
				+ " integer not null,UNIQUE(" + KEY_EAMIL
				+ ") ON CONFLICT IGNORE);";

		db.execSQL(CREATE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}


}
