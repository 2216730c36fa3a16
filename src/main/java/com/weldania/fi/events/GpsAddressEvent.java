package com.weldania.fi.events;

/**
 * Fired when the address of the current location changes.
 */
public class GpsAddressEvent {
	private String address;

	public GpsAddressEvent(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}
}
