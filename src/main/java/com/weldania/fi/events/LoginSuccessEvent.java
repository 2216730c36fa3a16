/*
 * Carries the user who has logged in and the isFbLogin flag. Both are set by the constructor and
 * can each be changed afterwards through its setter.
 */
package com.weldania.fi.events;

import com.weldania.fi.models.User;

public class LoginSuccessEvent {
	private User user;
	private boolean isFbLogin;

	public LoginSuccessEvent(User user, boolean isFbLogin) {
		this.user = user;
		this.isFbLogin = isFbLogin;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isFbLogin() {
		return isFbLogin;
	}

	public void setFbLogin(boolean isFbLogin) {
		this.isFbLogin = isFbLogin;
	}

}
