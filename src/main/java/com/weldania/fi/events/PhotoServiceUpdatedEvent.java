package com.weldania.fi.events;

/**
 * Fired after a photo upload attempt, telling whether the photo was uploaded.
 */
public class PhotoServiceUpdatedEvent {
	private boolean success;

	public PhotoServiceUpdatedEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
