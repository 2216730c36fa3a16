/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.LatLng
 * (not served by the Maven registry): a plain latitude/longitude pair in degrees. NaN is kept as
 * given, because the app uses it for "no location".
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
