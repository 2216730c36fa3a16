package com.weldania.fi.events;

/**
 * Fired when login fails. The detail is the text shown to the user.
 */
public class LoginFailedEvent {
	private String detail;

	public LoginFailedEvent(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
