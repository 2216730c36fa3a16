/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (not served by the Maven
 * registry). It never reaches a network: it signs in one stand-in account, whose id, name, user
 * name and email a run sets through the Java system properties facebook.stub.id,
 * facebook.stub.name, facebook.stub.username and facebook.stub.email. With facebook.stub.id set, a
 * sign-in opens the session with a new access token for that account; without it, the sign-in ends
 * as if the user backed out (CLOSED_LOGIN_FAILED with a FacebookOperationCanceledException). As in
 * the SDK, the outcome reaches the StatusCallback later, on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}
	}

	private static Session activeSession;

	/** null until the sign-in has ended */
	private SessionState state;
	private String accessToken;

	private Session() {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * @return the new active session, or null when allowLoginUI is false: the stand-in keeps no
	 *         token of its own to open a session without the sign-in screen
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		final Session session = new Session();
		activeSession = session;
		post(new Runnable() {

			@Override
			public void run() {
				String accountId = System.getProperty("facebook.stub.id");
				if (accountId == null || accountId.length() == 0) {
					session.state = SessionState.CLOSED_LOGIN_FAILED;
					callback.call(session, session.state, new FacebookOperationCanceledException("User canceled log in."));
					return;
				}
				session.accessToken = UUID.randomUUID().toString().replace("-", "") + ":" + accountId;
				session.state = SessionState.OPENED;
				callback.call(session, session.state, null);
			}
		});
		return session;
	}

	/**
	 * Opens a session with a token from an earlier sign-in. As in the SDK, the token is not checked
	 * here; a request made with it fails when it is not the stand-in account's.
	 */
	public static Session openActiveSessionWithAccessToken(Context context, AccessToken accessToken,
			final StatusCallback callback) {
		final Session session = new Session();
		session.accessToken = accessToken.token;
		session.state = SessionState.OPENED;
		activeSession = session;
		post(new Runnable() {

			@Override
			public void run() {
				callback.call(session, session.state, null);
			}
		});
		return session;
	}

	/**
	 * The stand-in account grants every permission asked for, at once and with no new sign-in.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
	}

	/**
	 * @return false: the stand-in starts no sign-in activity whose result it would wait for
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void close() {
		state = SessionState.CLOSED;
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		accessToken = null;
	}

	/**
	 * @return the id of the account a token of this stand-in was issued for, null for any other
	 *         string
	 */
	static String accountOf(String accessToken) {
		int separator = accessToken == null ? -1 : accessToken.indexOf(':');
		return separator < 0 ? null : accessToken.substring(separator + 1);
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
