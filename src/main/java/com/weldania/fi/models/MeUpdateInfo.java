package com.weldania.fi.models;

/**
 * Counters about the logged-in user from the friends reply; each is 0 unless set.
 */
public class MeUpdateInfo {
	private int messageCount;
	private int photoCount;
	private int routeCount;

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public int getRouteCount() {
		return routeCount;
	}

	public void setRouteCount(int routeCount) {
		this.routeCount = routeCount;
	}
}
