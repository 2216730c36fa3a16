/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.CameraUpdate
 * (not served by the Maven registry): where a camera move made by CameraUpdateFactory points the
 * stand-in map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
