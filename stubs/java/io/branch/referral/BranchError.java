package io.branch.referral;

/**
 * Stand-in for the Branch SDK's error.
 */
public class BranchError {

	private final String _message;

	public BranchError(String message) {
		_message = message;
	}

	public String getMessage() {
		return _message;
	}
}
