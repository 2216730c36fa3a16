/*
 * Static helpers that each build an explicit Intent for one screen and start it from the given
 * Context. The map screens get the chosen index under their own SELECTED key, and the photo map
 * also gets the photo list under COLLECTION.
 */
package com.weldania.fi.common.util;

import android.content.Context;
import android.content.Intent;

import com.weldania.fi.activity.BusMapActivity;
import com.weldania.fi.activity.LoginActivity;
import com.weldania.fi.activity.PhotoMapActivity;
import com.weldania.fi.activity.ServiceMapActivity;
import com.weldania.fi.models.GeoPhoto;

import java.util.ArrayList;

public class ActivityUtils {
	
	public static void showLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	public static void showServiceMapActivity(Context context, int selected) {
		Intent intent = new Intent(context, ServiceMapActivity.class);
    	intent.putExtra(ServiceMapActivity.SELECTED, selected);
    	context.startActivity(intent);
	}
	
	public static void showBusMapActivity(Context context, int selected) {
		Intent intent = new Intent(context, BusMapActivity.class);
    	intent.putExtra(BusMapActivity.SELECTED, selected);
    	context.startActivity(intent);
	}
	
	/**
	 * The list travels as parcelable extras, and the photo screen reads it back with the same
	 * COLLECTION key.
	 */
	public static void showPhotoMapActivity(Context context, ArrayList<GeoPhoto> photos, int selected) {		
		Intent intent = new Intent(context, PhotoMapActivity.class);
		intent.putExtra(PhotoMapActivity.SELECTED, selected);
		intent.putParcelableArrayListExtra(PhotoMapActivity.COLLECTION, photos);
		context.startActivity(intent);
	}
}
