package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result: an error code with no resolution.
 */
public class ConnectionResult {

	public static final int SERVICE_MISSING = 1;

	private final int _errorCode;

	public ConnectionResult(int errorCode) {
		_errorCode = errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		// nothing can resolve an error here
	}

	public int getErrorCode() {
		return _errorCode;
	}
}
