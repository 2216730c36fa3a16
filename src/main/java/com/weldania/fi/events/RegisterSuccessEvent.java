package com.weldania.fi.events;

import com.weldania.fi.models.User;

/**
 * Fired when registering succeeds; the new user is logged in.
 */
public class RegisterSuccessEvent {
	private User user;

	public RegisterSuccessEvent(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
