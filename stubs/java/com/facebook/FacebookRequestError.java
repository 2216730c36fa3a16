/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError (not served by
 * the Maven registry): why a request failed.
 */
package com.facebook;

public final class FacebookRequestError {

	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return errorMessage;
	}
}
