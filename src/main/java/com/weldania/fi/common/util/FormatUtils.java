/*
 * Turns distances, timestamps, durations, speeds and positions into short display strings. Unit
 * words come from string resources via the application context, and String.format applies the
 * default locale to numbers. Timestamps are in milliseconds and are read with java.util.Date in
 * the device time zone, while durations and differences are in seconds. formatRoute combines
 * several of the others into a multi-line route summary.
 */
package com.weldania.fi.common.util;

import android.annotation.SuppressLint;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.FriendRoute;

import java.util.Date;

public class FormatUtils {
	/**
	 * Formats distance with meters / kilometers
	 * @param meters distance in meters
	 * @return Formatted text
	 */
	public static String formatDistance(double meters) {		
		// Below 1 km it prints whole meters, so 850.4 gives "850". From 1 to 10 km it prints one
		// decimal, so 2500 gives "2.5". From 10 km up it prints whole kilometers, so 12345 gives
		// "12".
		if (meters < 1000) {
			return String.format("%.0f %s", meters, MopsiApplication.getContext().getString(R.string.unit_meters));
		} else {
			return (meters < 10000) ? 
					String.format("%.1f %s", meters/1000.0, MopsiApplication.getContext().getString(R.string.unit_kilometers)) :
						String.format("%.0f %s", meters/1000.0, MopsiApplication.getContext().getString(R.string.unit_kilometers));			
		}
	}

	/**
	 * Format timestamp with date / hour according to current day
	 * @param unixTimestamp Time in milliseconds
	 * @return Formatted text
	 */
	@SuppressLint("DefaultLocale")
	public static String formatTime(long unixTimestamp) {	
		// getMonth is zero-based and getYear counts from 1900, hence the +1 and +1900 below.
		Date date = new Date(unixTimestamp);
		Date now  = new Date();

		// On the same calendar day only the time is printed, for example "9:05". Within the same
		// year, day and month are added, for example "3.7,  9:05". Otherwise the four-digit year
		// is added as well.
		if (date.getDate()==now.getDate() &&
				date.getMonth()==now.getMonth() && 
				date.getYear()==now.getYear()) {
			return String.format("%d:%02d", date.getHours(), date.getMinutes());	
		} else if (date.getYear() == now.getYear()) {
			return String.format("%d.%d,  %d:%02d", date.getDate(), date.getMonth() + 1,
					date.getHours(), date.getMinutes());
		}
		return 	String.format("%d.%d.%04d,  %d:%02d", date.getDate(), date.getMonth() + 1, date.getYear() + 1900,
				date.getHours(), date.getMinutes());
	}
	
	/**
	 * Format tracking time
	 * @param timestamp duration in seconds
	 * @return Formatted text
	 */
	public static String formatTrackingTime(long timestamp) {
		// Under a minute it prints seconds, so 45 gives "45". Under an hour it prints m:ss, so 125
		// gives "2:05". Otherwise it prints hours and leftover minutes and drops the seconds, so
		// 3725 gives 1 hour 2 minutes.
		int min = (int)(timestamp / 60);
		int hours = (int)(timestamp / 3600);
		if (hours == 0 && min== 0)
			return String.format("%d%s", timestamp, MopsiApplication.getContext().getString(R.string.unit_second));
		if (hours == 0) {
			return String.format("%d:%02d %s", timestamp / 60, timestamp % 60, MopsiApplication.getContext().getString(R.string.unit_minute));
		}
		return String.format("%d%s %d%s", hours, MopsiApplication.getContext().getString(R.string.unit_hour), min % 60, MopsiApplication.getContext().getString(R.string.unit_minute));	    	

	}
	
	/**
	 * Format speed in meters per second to kilometers per hour
	 * @param speed speed in meters per second
	 * @return Formatted text
	 */
	public static String formatSpeedMs(double speed) {
		// Multiplies m/s by 3.6 to get km/h and clamps negatives to zero, so 2.5 gives "9" and -1
		// gives "0".
		speed = speed * 3.6;
		if (speed < 0.0) 
			speed = 0.0;
		if (speed == 0) 
			return String.format("0 %s", MopsiApplication.getContext().getString(R.string.unit_km_per_hour));
		
		return String.format("%.0f %s", speed, MopsiApplication.getContext().getString(R.string.unit_km_per_hour));
	}
	
	public static String formatRoute(FriendRoute route) {
		// Times are multiplied by 1000L to turn seconds into the milliseconds formatHour and
		// formatDate take, in long arithmetic. The four lines are the start time and address, the
		// end time and address, distance, duration and speed, and finally the date.
		return String.format("%s %s\n%s %s\n%s, %s, %s\n%s", 
				FormatUtils.formatHour(route.getStartTime() * 1000L), route.getFromAddress(),
				FormatUtils.formatHour(route.getEndTime() * 1000L), route.getToAddress(),
				FormatUtils.formatDistance(route.getDistance()), 
				FormatUtils.formatTrackingTime(route.getDuration()),
				FormatUtils.formatSpeedMs(route.getSpeed()),
				FormatUtils.formatDate(route.getStartTime() * 1000L));
		
	}
	
	public static String formatHour(long unixTimestamp) {
		Date date = new Date(unixTimestamp);
		return String.format("%d:%02d", date.getHours(), date.getMinutes());	
	}
	
	public static String formatElapsedTime(int seconds) {
		// The modulo 24 drops whole days. When the hour part is 0 it prints m:ss, so 125 gives
		// "2:05" and 86500 gives "1:40". Otherwise it prints zero-padded HH:mm:ss, so 3725 gives
		// "01:02:05" and 90000 gives "01:00:00".
		int mins = seconds / 60;
		int hours = seconds / 3600;
		int elapsedSeconds = seconds % 60;
		int elapsedMinutes = mins % 60;
		
	    int hour = hours % 24;
	    if (hour == 0) 
	    	return elapsedMinutes + ":" + ((elapsedSeconds < 10) ? "0" + elapsedSeconds : elapsedSeconds);

	    return ((hour < 10) ? "0" + hour : "" + hour) + ":" + ((elapsedMinutes < 10) ? "0" + elapsedMinutes : "" + elapsedMinutes) + ":" + 
	    		((elapsedSeconds < 10) ? "0" + elapsedSeconds : "" + elapsedSeconds);
	}
	
	public static String formatDate(long unixTimestamp) {
		Date date = new Date(unixTimestamp);
		return String.format("%d.%d.%04d", date.getDate(), date.getMonth() + 1,
					date.getYear() + 1900);
	}

	public static String formatDiffTracking(long diff) {
    	// Under an hour it prints m:ss, so 125 gives "2:05". Under a day it prints hours and
    	// minutes. A one-day count uses the singular day unit, so 90000 gives 1 day 1 hour, and
    	// larger counts use the plural unit. Negative input falls into the first branch.
    	long sec = diff;
    	long minutes = (sec / 60) % 60;
    	long hours   = (sec / 3600) % 24;
    	long days    = sec / 86400;
    	if (sec < 3600) {
    		return String.format("%d:%02d", minutes, (sec % 60));
    	} else if (sec < 86400) {
    		return String.format("%d%s %d%s", hours, MopsiApplication.getContext().getString(R.string.unit_hour), minutes, MopsiApplication.getContext().getString(R.string.unit_minute));
    	} else if (days == 1) {
    		return String.format("%d %s %d%s", days, MopsiApplication.getContext().getString(R.string.unit_day), hours, MopsiApplication.getContext().getString(R.string.unit_hour));
    	} else return String.format("%d %s %d%s", days, MopsiApplication.getContext().getString(R.string.unit_days), hours, MopsiApplication.getContext().getString(R.string.unit_hour));
	}
	
    public static String formatDiff(long diff) {
    	long sec = diff;
    	long minutes = (sec / 60) % 60;
    	long hours   = (sec / 3600) % 24;
    	long days    = sec / 86400;
    	// Under 60 seconds it returns the online text. Under an hour it prints whole minutes only,
    	// so 125 gives 2 minutes.
    	if (sec < 60) {
    		return MopsiApplication.getContext().getString(R.string.online);
    	} else if (sec < 3600) {
    		return String.format("%d %s", minutes, MopsiApplication.getContext().getString(R.string.unit_minute));
    	} else if (sec < 86400) {
    		return String.format("%d%s %d%s", hours, MopsiApplication.getContext().getString(R.string.unit_hour), minutes, MopsiApplication.getContext().getString(R.string.unit_minute));
    	} else if (days == 1) {
    		return String.format("%d %s %d%s", days, MopsiApplication.getContext().getString(R.string.unit_day), hours, MopsiApplication.getContext().getString(R.string.unit_hour));
    	} else return String.format("%d %s %d%s", days, MopsiApplication.getContext().getString(R.string.unit_days), hours, MopsiApplication.getContext().getString(R.string.unit_hour));
    }
    
    public static String formatActionDiff(long diff) {
    	long sec = diff;
    	long minutes = (sec / 60) % 60;
    	long hours	 = (sec / 3600) % 24;
    	long days	 = sec / 86400;
    	
    	// Follows the same bands as formatDiff, but under a minute it prints 0 minutes.
    	if( sec < 60) {
    		return String.format("%d %s", 0, MopsiApplication.getContext().getString(R.string.unit_minute));
    	} else if(sec < 3600) {
    		return String.format("%d %s", minutes, MopsiApplication.getContext().getString(R.string.unit_minute));
    	} else if(sec < 86400) {
    		return String.format("%d%s %d%s", hours, MopsiApplication.getContext().getString(R.string.unit_hour), minutes, MopsiApplication.getContext().getString(R.string.unit_minute));
    	} else if(days == 1) {
    		return String.format("%d %s %d%s", days, MopsiApplication.getContext().getString(R.string.unit_day), hours, MopsiApplication.getContext().getString(R.string.unit_hour));
    	} else {
			return String.format("%d %s %d%s", days, MopsiApplication.getContext().getString(R.string.unit_days), hours, MopsiApplication.getContext().getString(R.string.unit_hour));
    	}
    }
    
    public static String formatAccuracy(double accuracy) {
    	
    	// The cast truncates toward zero, so 12.9 gives "12".
    	int intAccuracy = (int)accuracy;
    	
    	String meters   = ResourceUtils.getString(R.string.unit_meters);
    	
    	return String.format("%d %s", intAccuracy, meters);
    }
    
    public static String formatDirection(LatLng me, LatLng point) {
    	// Coordinates within 0.000001 degrees count as equal on that axis, and identical points
    	// give an empty string.
    	double e = 0.000001;
    	
    	if (Math.abs(me.latitude - point.latitude) < e) {
    		if (Math.abs(me.longitude - point.longitude) < e) {
    			return "";
    		} 
    		return me.longitude > point.longitude ? "W" : "E";
    	}

    	if (Math.abs(me.longitude - point.longitude) < e) {
			return me.latitude > point.latitude ? "S" : "N";
    	}

		// Both axes differ, so the result is diagonal. For example, me at (60, 30) and the point
		// at (61, 29) give "NW".
		if (me.latitude > point.latitude) {
			return me.longitude > point.longitude ? "SW" : "SE";    		
    	} 		
    	return me.longitude > point.longitude ? "NW" : "NE";        	
    }

}
