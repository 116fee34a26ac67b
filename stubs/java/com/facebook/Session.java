package com.facebook;

import com.facebook.model.GraphUser;

/**
 * Stand-in for a Facebook SDK session: the signed-in stand-in account.
 */
public class Session {

	private final GraphUser _user;

	public Session(GraphUser user) {
		_user = user;
	}

	GraphUser getUser() {
		return _user;
	}
}
