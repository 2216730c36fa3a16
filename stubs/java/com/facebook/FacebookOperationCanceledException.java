/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookOperationCanceledException
 * (not served by the Maven registry): the user backed out of the sign-in.
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
