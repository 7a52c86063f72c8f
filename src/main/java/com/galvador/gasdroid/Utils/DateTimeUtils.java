/*
 * Formats the device's current date, or a date shifted by whole days, as text with
 * SimpleDateFormat, in the default time zone and locale. Each method builds its own formatter on
 * every call.
 */
package com.galvador.gasdroid.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {

	public static String GetDateTimeNow24() {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date());
	}

	public static String GetDateTimeNow12() {

		// The hh letters give a 12-hour clock from 01 to 12 with no AM/PM marker, so 13:05 and
		// 01:05 print the same time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		return dateFormat.format(new Date());
	}

	public static String GetOnlyDate() {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		return dateFormat.format(new Date());
	}
	
	public static String addDay(Integer day) {
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    Calendar c = Calendar.getInstance();
	    c.setTime(new Date());
	    // A negative day goes backwards, and the month and year roll over, e.g. +1 on 2024-12-31
	    // gives 2025-01-01.
	    c.add(Calendar.DATE, day);
	    return sdf.format(c.getTime());
	  }
	
}
