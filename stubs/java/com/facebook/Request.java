package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's Graph request: the "me" request answers with the session's
 * stand-in account, or with an authentication error when there is no session.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session _session;
	private final GraphUserCallback _callback;

	private Request(Session session, GraphUserCallback callback) {
		_session = session;
		_callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_session == null) {
					_callback.onCompleted(null, new Response(new FacebookRequestError(
							FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)));
				} else {
					_callback.onCompleted(_session.getUser(), new Response(null));
				}
			}
		});
	}
}
