/*
 * Runs a background service that listens for network location fixes and, while the user is not
 * logged out, writes each accurate fix to the current Parse user and triggers nearby-user pushes.
 * onCreate and every onStartCommand call startLoggerService, which builds the helpers and
 * registers a fresh MyLocationListener using the static minimum time and distance. onDestroy
 * unregisters that listener. Each fix first runs setnotification, which empties user_location once
 * a day has passed since the stamp kept in TinyDB. Fixes within minAccuracyMeters then update the
 * user's location and activity fields and call SendPushActivity.sendpush. The static time and
 * distance settings apply only at the next registration, while the accuracy limit is read on every
 * fix.
 */
package com.zenvovan.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.cyvelin.chat.R;
import com.zenvovan.utillss.DbHelper;
import com.zenvovan.utillss.SendPushActivity;
import com.zenvovan.utillss.TinyDB;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class LoggerService extends Service {
	private static final String tag = "GPSLoggerService";
	/**
	 * Minimum gap between updates passed to requestLocationUpdates; 60000 ms is one minute.
	 */
	private static long minTimeMillis = 60000;
	private static long minDistanceMeters = 1;
	/**
	 * A fix whose reported accuracy radius exceeds this many meters is ignored.
	 */
	private static float minAccuracyMeters = 400;
	/**
	 * When true, onStatusChanged shows a toast for each change of provider status.
	 */
	private static boolean showingDebugToast = false;

	private LocationManager lm;
	private LocationListener locationListener;
	/**
	 * Starts at 0, which equals LocationProvider.OUT_OF_SERVICE, so an initial out-of-service
	 * report is not treated as a change.
	 */
	private int lastStatus = 0;
	private SQLiteDatabase dataBase;
	private NotificationManager mNM;
	private DbHelper mHelper;
	TinyDB tinyDB;
	String userEmail;
	SendPushActivity pushsend;

	/**
	 * Returned to clients that bind in the same process; getService hands back this running
	 * instance.
	 */
	public class LocalBinder extends Binder {
		LoggerService getService() {
			return LoggerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IBinder mBinder = new LocalBinder();

	public class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location loc) {
			// The daily purge runs on every callback, even for null or inaccurate fixes.
			setnotification();
			System.out.println("LOCATION ENTERED INTO MY LOCATION LISTENER");
			if (loc != null) {
				try {

					// Fixes without any accuracy value are dropped too; with the default 400, a
					// 350 m fix passes and a 450 m fix does not.
					if (loc.hasAccuracy()
							&& loc.getAccuracy() <= minAccuracyMeters) {

						GregorianCalendar greg = new GregorianCalendar();
						TimeZone tz = greg.getTimeZone();
						int dstOffset = tz.getOffset(System
								.currentTimeMillis())
								/ 1000;
						greg.add(Calendar.SECOND, -1 * dstOffset);
						if (!tinyDB.getBoolean("isLoggedOut")) {
							ParseGeoPoint parseGeo = new ParseGeoPoint();
							parseGeo.setLatitude(loc.getLatitude());
							parseGeo.setLongitude(loc.getLongitude());

							ParseUser parseUser = ParseUser
									.getCurrentUser();
							parseUser.put("user_location", parseGeo);
							// The last-active time is set ten seconds before now.
							Date currentDate = new Date(
									System.currentTimeMillis() - 10000);
							parseUser.put("user_last_active", currentDate);
							parseUser.put("user_active", true);
							// Saved asynchronously, so this returns before the upload finishes.
							parseUser.saveInBackground();
							dataBase = mHelper.getWritableDatabase();
							// Pushes to users in user_location who have not yet been notified,
							// then marks them notified.
							pushsend.sendpush();
							dataBase.close();
						}
						System.out.println("LOCATION PARSE USER ACTIVE TRUE");
					}
				} catch (Exception e) {
					// Any exception, such as one from a missing current user or a bad stored dob,
					// is only logged, so later fixes are still handled.
					Log.e(tag, e.toString());
				}
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// called when the provider's status changes
			String showStatus = null;
			if (status == LocationProvider.AVAILABLE)
				showStatus = "Available";
			if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
				showStatus = "Temporarily Unavailable";
			if (status == LocationProvider.OUT_OF_SERVICE)
				showStatus = "Out of Service";
			// The toast appears only when debug toasts are on and the status differs from the
			// previous one; lastStatus is updated either way.
			if (status != lastStatus && showingDebugToast) {
				Toast.makeText(getBaseContext(), "new status: " + showStatus,
						Toast.LENGTH_SHORT).show();
			}
			lastStatus = status;
		}
	}

	private void startLoggerService() {
		AccountManager am = AccountManager.get(this);
		// Keeps the name of the first com.google account; with no such account userEmail keeps its
		// previous value.
		Account[] accounts = am.getAccountsByType("com.google");
		if (accounts.length > 0) {
			userEmail = accounts[0].name;
		}

		// The helpers are rebuilt on every call, so each start command replaces them.
		mHelper = new DbHelper(this);
		pushsend = new SendPushActivity(this);
		tinyDB = new TinyDB(this);

		System.out.println("LOCATION LOCATION");
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// drop the previous listener so that only one stays registered
		if (locationListener != null) {
			lm.removeUpdates(locationListener);
		}
		locationListener = new MyLocationListener();
		// Only the network provider is used; updates come no more often than minTimeMillis and
		// only after a move of minDistanceMeters.
		lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				minTimeMillis, minDistanceMeters, locationListener);
	}

	private void shutdownLoggerService() {
		// Needs startLoggerService to have run first, because lm and locationListener are set
		// there.
		lm.removeUpdates(locationListener);
	}

	/**
	 * Returns true only when the top activity of the most recent task belongs to another package;
	 * it returns false when that activity belongs to this app or no task is reported.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings({ "deprecation", "unused" })
	private void setnotification() {
		long currentTimeMillis = System.currentTimeMillis();
		long oldLong = tinyDB.getLong("CurrentTimeMillis");
		// Milliseconds since the last purge; 86400000 ms is 24 hours.
		long compareone = currentTimeMillis - oldLong;

		// clear the stored locations once a day
		if (compareone >= 86400000) {
			dataBase = mHelper.getWritableDatabase();
			dataBase.execSQL("DELETE FROM user_location");
			dataBase.close();
			// The stamp moves only after a purge, so the next purge waits a full day from here;
			// e.g. stamp 1000000 and now 87400000 give exactly 86400000, which purges.
			tinyDB.putLong("CurrentTimeMillis", System.currentTimeMillis());
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startid) {
		super.onStartCommand(intent, flags, startid);

		// The handler is bound to the main thread that calls onStartCommand, so startLoggerService
		// runs there after this method returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				startLoggerService();
			}
		});

		// Asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// onStartCommand registers the listener again, and the removal in startLoggerService keeps
		// only the newest one active.
		startLoggerService();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		shutdownLoggerService();

		mNM.cancel(R.string.local_service_started);
	}

	/**
	 * The setters change values shared by every instance.
	 */
	public static void setMinTimeMillis(long minTimeMillis) {
		LoggerService.minTimeMillis = minTimeMillis;
	}

	public static long getMinTimeMillis() {
		return minTimeMillis;
	}

	public static void setMinDistanceMeters(long minDistanceMeters) {
		LoggerService.minDistanceMeters = minDistanceMeters;
	}

	public static long getMinDistanceMeters() {
		return minDistanceMeters;
	}

	public static float getMinAccuracyMeters() {
		return minAccuracyMeters;
	}

	public static void setMinAccuracyMeters(float minAccuracyMeters) {
		LoggerService.minAccuracyMeters = minAccuracyMeters;
	}

	public static void setShowingDebugToast(boolean showingDebugToast) {
		LoggerService.showingDebugToast = showingDebugToast;
	}

	public static boolean isShowingDebugToast() {
		return showingDebugToast;
	}

}
