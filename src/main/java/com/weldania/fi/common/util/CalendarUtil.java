package com.weldania.fi.common.util;

import android.location.LocationManager;
import android.util.Log;

import java.text.SimpleDateFormat;

public class CalendarUtil {
	
	public static final String MOPSI_TIME_DISPLAY_FORMAT="dd.MM.yyyy HH:mm";
	
	/**
	 * Formats the input time as a date string.
	 * @param timeInMillisecond Time in milliseconds.
	 * @return Date string in yyyy-MM-dd format.
	 */
	public static String getDateFromTime(long timeInMillisecond) {
		return getDateFromTimeInFormat(timeInMillisecond, "yyyy-MM-dd");
	}
	
	/**
	 * Formats the input time as a date string for display purpose.
	 * @param timeInMillisecond Time in milliseconds.
	 * @return Date string in display format.
	 */
	public static String getDateFromTimeInDisplayFormat(long timeInMillisecond) {
		return getDateFromTimeInFormat(timeInMillisecond, CalendarUtil.MOPSI_TIME_DISPLAY_FORMAT);
	}
	
	
	/**
	 * Formats the input time with the given format.
	 * @param timeInMillisecond Time in milliseconds.
	 * @param format Format to display the date.
	 * @return Formatted date string, or the raw time if the format is empty.
	 */
	public static String getDateFromTimeInFormat(long timeInMillisecond, String format) {
		// A null or empty format never throws; the raw millisecond count is returned as text
		// instead, for example "1700000000000".
		if(StringUtils.isNullOrEmpty(format)) {
			Log.i("CalendarUtil", "Format cannot be empty. Please check.");
			return String.valueOf(timeInMillisecond);
		}
		
		// A new formatter is built on each call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);		
		return sdf.format(timeInMillisecond);
	}
	
	
	/**
	 * Moves GPS times that lie more than 15 minutes in the future back by one day.
	 * @param timeInMillisecond Time in millisecond
	 * @param provider Location provider
	 * @return Correct time in millisecond
	 */
	public static long getCorrectedGPSLocationTime(long timeInMillisecond, String provider) {
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
	       long now = System.currentTimeMillis();
	       // Only GPS fixes more than 15 minutes ahead of the device clock are moved back one day.
	       // For example, with now at 12:00, a fix stamped 12:20 the next day becomes 12:20 today,
	       // while one stamped 12:10 stays unchanged.
	       if (timeInMillisecond > (now + 15 * 60 * 1000)) {
	    	   timeInMillisecond -= 24 * 60 * 60 * 1000;
	       }
	    }
		return timeInMillisecond;
	}
	
	/**
	 * Returns true if timeToCheck is older than allowedStaleness. currentTime - timeToCheck > allowedStaleness.
	 * @param timeToCheck
	 * @param allowedStaleness
	 */
	public static boolean isStaleBy(long timeToCheck, long allowedStaleness) {
		// This uses a strict comparison, so a time exactly allowedStaleness old is not stale. A
		// time in the future is never stale.
		return ((System.currentTimeMillis() - timeToCheck) > allowedStaleness);
	}
	
}
