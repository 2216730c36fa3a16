/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookAuthorizationException
 * (not served by the Maven registry): a sign-in that was refused. The stand-in never raises it,
 * but the app tests for it.
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
