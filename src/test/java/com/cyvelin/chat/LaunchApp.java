package com.cyvelin.chat;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does (README: "Start the app") and reports the screen that
 * opened. Not part of the test run.
 */
public class LaunchApp extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("the manifest names no launcher screen", launcher);
		Activity first = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		Intent next = waitForNext(first);
		Activity opened = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		TextView title = (TextView) opened.findViewById(R.id.actionbarTitle);
		System.out.println("Launched " + first.getClass().getSimpleName() + ", which opened "
				+ opened.getClass().getSimpleName() + (title == null ? "" : " (\"" + title.getText() + "\")"));
	}
}
