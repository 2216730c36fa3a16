/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.BitmapDescriptor
 * (not served by the Maven registry): names the image of a marker, either a drawable resource or a
 * bitmap. The plain stand-in map draws no markers; a marker's bitmap can be read back.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
