package com.google.android.apps.analytics;

/**
 * Stand-in for the Google Analytics tracker; the app only declares a field of it.
 */
public class GoogleAnalyticsTracker {
}
