package com.parse;

import android.content.Context;

import com.parse.twitter.Twitter;

import java.util.HashMap;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;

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

	public static void logIn(Context context, final LogInCallback callback) {
		if (_account == null) {
			callback.done(null, null);
			return;
		}
		final Twitter account = _account;
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", account.getUserId());
		authData.put("screen_name", account.getScreenName());
		authData.put("auth_token", "standin-" + account.getUserId());
		ParseUser.logInWithInBackground("twitter", authData).continueWith(new Continuation<ParseUser, Void>() {
			@Override
			public Void then(Task<ParseUser> task) {
				if (task.isFaulted()) {
					callback.done(null, (ParseException) task.getError());
				} else {
					_twitter = account;
					callback.done(task.getResult(), null);
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	public static Twitter getTwitter() {
		return _twitter;
	}
}
