/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.UiSettings
 * (not served by the Maven registry): the plain stand-in map has no compass and no pan or zoom
 * gestures, so these switches have nothing to turn on or off.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
