package com.weldania.fi.events;

/**
 * Fired when the online mode setting is changed, once the new value is saved. It carries the
 * previous mode: true means the app is going offline.
 */
public class OnLineModeChangedEvent {
	private boolean online;

	public OnLineModeChangedEvent(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}
}
