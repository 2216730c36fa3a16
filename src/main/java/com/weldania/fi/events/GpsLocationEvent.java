package com.weldania.fi.events;

import com.weldania.fi.models.GeoLocation;

/**
 * Fired on every new location.
 */
public class GpsLocationEvent {
	/**
	 * Carries whatever location it is given. Null is not rejected.
	 */
	private GeoLocation location;

	public GpsLocationEvent(GeoLocation location) {
		this.location = location;
	}

	public GeoLocation getLocation() {
		return location;
	}
}
