/*
 * Formats Unix seconds as a date-time string.
 */
package com.ixdarel.android.frame.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 秒数转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateStringFromSeconds(long seconds) {
		// Seconds are scaled by 1000 to milliseconds, and the result is in the device's default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(seconds * 1000));
	}
}
