package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Parse's Facebook sign-in: no Facebook app or service is asked. Whoever drives the
 * app sets the stand-in account with useAccount; logIn signs it in through the real Parse SDK with
 * "facebook" auth data, so the host makes a new user the first time and finds the same one later.
 * With no account set, logIn reports the cancelled case (no user, no error).
 */
public final class ParseFacebookUtils {

	private static GraphUser _account;
	private static Session _session;

	private ParseFacebookUtils() {
	}

	/** Sets the account the next sign-in uses; null means the user cancels. */
	public static void useAccount(String id, String name, String gender) {
		_account = id == null ? null : new GraphUser(id, name, gender);
	}

	public static void logIn(Activity activity, LogInCallback callback) {
		if (_account == null) {
			callback.done(null, null);
			return;
		}
		final GraphUser account = _account;
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", account.getId());
		authData.put("access_token", "standin-" + account.getId());
		StandInSignIn.logIn("facebook", authData, new Runnable() {
			@Override
			public void run() {
				_session = new Session(account);
			}
		}, callback);
	}

	public static Session getSession() {
		return _session;
	}

	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
		// the stand-in signs in without leaving the app, so there is nothing to finish
	}
}
