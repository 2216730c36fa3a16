/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Response (not served by the Maven
 * registry): the outcome of a request; its error is null when the request succeeded.
 */
package com.facebook;

public final class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
