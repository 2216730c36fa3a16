/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.AccessToken (not served by the Maven
 * registry): an access token string kept from an earlier sign-in, to open a session with.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {

	final String token;

	private AccessToken(String token) {
		this.token = token;
	}

	/**
	 * The stand-in keeps only the token string: its sessions do not expire, and its one account
	 * grants every permission asked for.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
		return new AccessToken(accessToken);
	}
}
