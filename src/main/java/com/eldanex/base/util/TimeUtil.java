/*
 * Formats dates as text in the default locale and time zone.
 */
package com.eldanex.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String getDayMonthYearHourMinSec(Date date) {
		return new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(date);
	}

	public static String getDayMonthYearTime(Date date) {
		// A 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM".
		return new SimpleDateFormat("dd MMM yyyy hh:mm a").format(date);
	}
}
