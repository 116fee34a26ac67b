/*
 * Holds only user id and screen name; Parse's class also holds keys and tokens.
 */
package com.parse.twitter;

/**
 * Stand-in for Parse's Twitter account holder.
 */
public class Twitter {

	private final String _userId;
	private final String _screenName;

	public Twitter(String userId, String screenName) {
		_userId = userId;
		_screenName = screenName;
	}

	public String getUserId() {
		return _userId;
	}

	public String getScreenName() {
		return _screenName;
	}
}
