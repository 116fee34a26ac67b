/*
 * Asks the connectivity service for the active network on every call; no answer is cached.
 */
package com.zenvovan.utillss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkUtils {

	private final Context _context;

	public NetworkUtils(Context context) {
		_context = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager manager = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no connection, and so does an active network
		// that is not connected.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
