/*
 * Reads colors, strings and quantity strings through the application's static context. It also
 * maps a millisecond timestamp to a color resource according to how long ago it lies relative to
 * the friend service's clock.
 */
package com.weldania.fi.common.util;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.lib.R;

/**
 * ResourceUtils
 *
 * Helpers for reading application resources.
 */
public class ResourceUtils {
	public static int getColor(int resid) {
		return MopsiApplication.getContext().getResources().getColor(resid);
	}
	
	public static String getString(int resid) {
		return MopsiApplication.getContext().getString(resid);
	}
	
    public static String getPlurals(int resid, int count) {
        // count serves both as the quantity that selects the plural form and as the single format
        // argument, so count 3 fills the chosen pattern with 3.
        return MopsiApplication.getContext().getResources().getQuantityString(resid, count, count);
    }
    
    public static int getTimeColor(long timestamp) {
        int resid = R.color.black;
        // If the friend service has not been created, the result stays black.
        if (MopsiApplication.getFriendService() != null) {
            long serverTime = MopsiApplication.getFriendService().getServiceTime();
            // timestamp is in milliseconds and service time in seconds, so secs is an age in
            // seconds, and days is whole days by integer division. Example: 90 s gives
            // in_one_hour, 86,399 s gives days 0 and so in_one_day, and exactly 30 days is still
            // in_one_month because of <=. A future timestamp gives negative secs and
            // in_one_minute.
            long secs = serverTime - timestamp/1000;
            long days  = secs/(24*3600);    
            if (secs < 60) {
                resid = R.color.in_one_minute;
            } else if (secs < 60*60) {
                resid = R.color.in_one_hour;
            } else if (days < 1) {
                resid = R.color.in_one_day;
            } else if (days < 7) {
                resid = R.color.in_one_week;
            } else if (days <= 30) {
                resid = R.color.in_one_month;
            } else if (days <= 365) {
                resid = R.color.in_one_year;
            } else {
                resid = R.color.more_than_one_year;
            }
        } 
        return resid;
    }
}
