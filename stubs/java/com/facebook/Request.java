/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Request (not served by the Maven
 * registry). The "me" request answers from the stand-in account that the system properties
 * facebook.stub.id, facebook.stub.name, facebook.stub.username and facebook.stub.email describe
 * (see Session): it succeeds for an open session whose token was issued for that account and fails
 * otherwise. As in the SDK, the callback runs later, on the main thread.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public final class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request() {
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		Session.post(new Runnable() {

			@Override
			public void run() {
				String accountId = System.getProperty("facebook.stub.id");
				if (session == null || !session.isOpened()) {
					callback.onCompleted(null, new Response(new FacebookRequestError("session is not open")));
				} else if (accountId == null || !accountId.equals(Session.accountOf(session.getAccessToken()))) {
					callback.onCompleted(null, new Response(new FacebookRequestError("invalid access token")));
				} else {
					callback.onCompleted(new StandInUser(accountId), new Response(null));
				}
			}
		});
	}

	private static final class StandInUser implements GraphUser {

		private final String id;
		private final String name = System.getProperty("facebook.stub.name");
		private final String username = System.getProperty("facebook.stub.username");
		private final String email = System.getProperty("facebook.stub.email");

		StandInUser(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getUsername() {
			return username;
		}

		@Override
		public Object getProperty(String propertyName) {
			if ("id".equals(propertyName)) {
				return id;
			} else if ("name".equals(propertyName)) {
				return name;
			} else if ("username".equals(propertyName)) {
				return username;
			} else if ("email".equals(propertyName)) {
				return email;
			}
			return null;
		}
	}
}
