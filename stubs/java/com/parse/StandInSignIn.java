package com.parse;

import java.util.Map;

import bolts.Continuation;
import bolts.Task;

/**
 * Shared by the Facebook and Twitter sign-in stand-ins: signs a stand-in account in through the
 * real Parse SDK and answers on the main thread.
 */
final class StandInSignIn {

	private StandInSignIn() {
	}

	static void logIn(String authType, Map<String, String> authData, final Runnable signedIn,
			final LogInCallback callback) {
		ParseUser.logInWithInBackground(authType, authData).continueWith(new Continuation<ParseUser, Void>() {
			@Override
			public Void then(Task<ParseUser> task) {
				if (task.isFaulted()) {
					callback.done(null, (ParseException) task.getError());
				} else {
					signedIn.run();
					callback.done(task.getResult(), null);
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
}
