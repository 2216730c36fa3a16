/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.CameraUpdateFactory
 * (not served by the Maven registry): camera moves to a point, or to the centre of a box. The
 * plain stand-in map shows no tiles, so zoom, size and padding change nothing it keeps.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(centre(bounds));
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(centre(bounds));
	}

	private static LatLng centre(LatLngBounds bounds) {
		return new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
	}
}
