package com.weldania.fi.events;

/**
 * Fired when the online mode setting is changed, once the new value is saved. It tells whether
 * the app is going offline.
 */
public class OnLineModeChangedEvent {
	private boolean offline;

	public OnLineModeChangedEvent(boolean offline) {
		this.offline = offline;
	}

	public boolean isOffline() {
		return offline;
	}
}
