/*
 * Every put commits at once, so a later read on any TinyDB sees it. A list is stored as one string
 * with its items joined by a separator character.
 */
package com.zenvovan.utillss;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small key-value store over the app's "MyAppy" preferences, the same file ActivitySplash writes.
 * Unset strings read as "", unset numbers as 0 and unset flags as false.
 */
public class TinyDB {

	/**
	 * Package-visible so other classes here can open the same preferences file.
	 */
	static final String PREFS_NAME = "MyAppy";
	/** Separates the items of a stored list. */
	private static final String LIST_SEPARATOR = "\u001f";

	private final SharedPreferences _preferences;

	public TinyDB(Context context) {
		_preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return _preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks until the value is stored; apply would return
		// first and write later.
		_preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return _preferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		_preferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return _preferences.getLong(key, 0);
	}

	public void putLong(String key, long value) {
		_preferences.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return _preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		_preferences.edit().putBoolean(key, value).commit();
	}

	public ArrayList<String> getList(String key) {
		String joined = getString(key);
		// An empty stored string gives an empty list. So an empty list, and a list holding one
		// empty item, both read back as empty.
		if (joined.length() == 0) {
			return new ArrayList<String>();
		}
		// split drops trailing empty items, so ["a", ""] reads back as ["a"]. The copy into a new
		// ArrayList lets callers add to the result, which the fixed-size Arrays.asList view would
		// not allow.
		return new ArrayList<String>(Arrays.asList(joined.split(LIST_SEPARATOR)));
	}

	public void putList(String key, ArrayList<String> list) {
		// TextUtils.join uses each item's toString, so a null item is stored as "null".
		putString(key, TextUtils.join(LIST_SEPARATOR, list));
	}
}
