/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionDefaultAudience (not served by
 * the Maven registry): who sees what the app publishes.
 */
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
