/*
 * Connection state here only decides whether connect() reports again, and getLastLocation reads
 * the newest fix from enabled LocationManager providers whether or not connected, where Play
 * services' client throws IllegalStateException until connected.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Google Play services' location client, backed by Android's LocationManager. As
 * with Play services, the connection is reported later on the main thread.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final Context _context;
	private final ConnectionCallbacks _callbacks;
	private final OnConnectionFailedListener _failedListener;
	private boolean _connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		_context = context;
		_callbacks = callbacks;
		_failedListener = failedListener;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_connected) {
					return;
				}
				if (locationManager() == null) {
					_failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
				} else {
					_connected = true;
					_callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		_connected = false;
	}

	/** The newest fix any provider holds, or null. */
	public Location getLastLocation() {
		LocationManager manager = locationManager();
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location fix = manager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best;
	}

	private LocationManager locationManager() {
		return (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
	}
}
