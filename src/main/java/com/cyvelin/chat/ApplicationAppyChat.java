package com.cyvelin.chat;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

/**
 * Connects the app to its Parse host. The application id (com.parse.APPLICATION_ID) and the
 * server address (com.parse.SERVER_URL) are the manifest's meta-data.
 */
public class ApplicationAppyChat extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Bundle settings;
		try {
			settings = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Parse.initialize(new Parse.Configuration.Builder(this)
				.server(settings.getString("com.parse.SERVER_URL")).build());
		// the screens read and write the current user before anyone has logged in
		ParseUser.enableAutomaticUser();
		// registers this device for pushes
		ParseInstallation.getCurrentInstallation().saveInBackground();
	}
}
