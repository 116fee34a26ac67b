package com.facebook;

/**
 * Stand-in for the Facebook SDK's request error.
 */
public class FacebookRequestError {

	public enum Category {
		AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION
	}

	private final Category _category;

	public FacebookRequestError(Category category) {
		_category = category;
	}

	public Category getCategory() {
		return _category;
	}
}
