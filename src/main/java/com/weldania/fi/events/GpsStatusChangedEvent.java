/*
 * Carries the new GPS status as a MopsiLocationService.GpsStatusType value. The constructor sets
 * it, and the setter may overwrite it later.
 */
package com.weldania.fi.events;

import com.weldania.fi.service.MopsiLocationService;

/**
 * Event fired when the GPS status is changed.
 * 
 * 
 */
public class GpsStatusChangedEvent {
	private MopsiLocationService.GpsStatusType status;

	public GpsStatusChangedEvent(MopsiLocationService.GpsStatusType status) {
		this.status = status;
	}

	public MopsiLocationService.GpsStatusType getStatus() {
		return status;
	}

	public void setStatus(MopsiLocationService.GpsStatusType status) {
		this.status = status;
	}

}
