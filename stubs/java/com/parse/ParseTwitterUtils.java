package com.parse;

import android.content.Context;

import com.parse.twitter.Twitter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Parse's Twitter sign-in: no Twitter service is asked. Whoever drives the app sets
 * the stand-in account with useAccount; logIn signs it in through the real Parse SDK with
 * "twitter" auth data, so the host makes a new user the first time and finds the same one later.
 * With no account set, logIn reports the cancelled case (no user, no error).
 */
public final class ParseTwitterUtils {

	private static Twitter _account;
	private static Twitter _twitter;

	private ParseTwitterUtils() {
	}

	/** Sets the account the next sign-in uses; null means the user cancels. */
	public static void useAccount(String id, String screenName) {
		_account = id == null ? null : new Twitter(id, screenName);
	}

	public static void logIn(Context context, LogInCallback callback) {
		if (_account == null) {
			callback.done(null, null);
			return;
		}
		final Twitter account = _account;
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", account.getUserId());
		authData.put("screen_name", account.getScreenName());
		authData.put("auth_token", "standin-" + account.getUserId());
		StandInSignIn.logIn("twitter", authData, new Runnable() {
			@Override
			public void run() {
				_twitter = account;
			}
		}, callback);
	}

	public static Twitter getTwitter() {
		return _twitter;
	}
}
