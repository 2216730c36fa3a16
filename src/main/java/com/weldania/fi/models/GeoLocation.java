package com.weldania.fi.models;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.common.util.CalendarUtil;
import com.weldania.fi.common.util.MapUtils;

/**
 * Snapshot of the current position. The position is never null; an unknown one is NaN, NaN.
 */
public class GeoLocation {
	private LatLng latLng = new LatLng(Double.NaN, Double.NaN);
	private double altitude;
	private double accuracy;
	private double bearing;
	/**
	 * Time of the fix in milliseconds, not the time the snapshot was made.
	 */
	private long timestamp;
	private String provider;

	/**
	 * An unknown location.
	 */
	public GeoLocation() {
	}

	/**
	 * Copies a fix, with GPS times that lie a day ahead moved back to today.
	 */
	public GeoLocation(Location location) {
		this.latLng = new LatLng(location.getLatitude(), location.getLongitude());
		this.altitude = location.getAltitude();
		this.accuracy = location.getAccuracy();
		this.bearing = location.getBearing();
		this.provider = location.getProvider();
		this.timestamp = CalendarUtil.getCorrectedGPSLocationTime(location.getTime(), provider);
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public boolean isValidLatLng() {
		return MapUtils.isValidLatLng(latLng);
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * Degrees, 0 = north.
	 */
	public double getBearing() {
		return bearing;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getProvider() {
		return provider;
	}
}
