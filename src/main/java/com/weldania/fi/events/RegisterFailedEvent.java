package com.weldania.fi.events;

/**
 * Fired when registering fails. The detail is the server's message.
 */
public class RegisterFailedEvent {
	private String detail;

	public RegisterFailedEvent(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
