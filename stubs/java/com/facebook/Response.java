package com.facebook;

/**
 * Stand-in for the Facebook SDK's Graph response.
 */
public class Response {

	private final FacebookRequestError _error;

	public Response(FacebookRequestError error) {
		_error = error;
	}

	public FacebookRequestError getError() {
		return _error;
	}
}
