/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState (not served by the Maven
 * registry): the states a stand-in Session reaches.
 */
package com.facebook;

public enum SessionState {
	OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
