/*
 * Stand-in for the Facebook Android SDK 3.x enum com.facebook.AccessTokenSource (not served by the
 * Maven registry): where a token came from.
 */
package com.facebook;

public enum AccessTokenSource {
	FACEBOOK_APPLICATION_WEB
}
