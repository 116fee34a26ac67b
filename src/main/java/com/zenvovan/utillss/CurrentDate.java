/*
 * Formats the current local time as hour, minutes and AM/PM, then day, abbreviated month and
 * four-digit year, in the default locale.
 */
package com.zenvovan.utillss;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CurrentDate {
	public static String getCurrentDate() {
		String currentDate;
		// date with current time
		Calendar calendar = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat("h:mm a, dd MMM yyyy",
				Locale.getDefault());

		// real current date & time
		currentDate = "" + dateFormat.format(calendar.getTime());

		return currentDate;
	}

	
}
