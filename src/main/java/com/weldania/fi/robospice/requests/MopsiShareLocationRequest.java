/*
 * Uploads one position fix for a user, with altitude, accuracy and timestamp, to the server
 * without waiting for a result. The response type is String, so the base request reads the reply
 * as raw text and logs it instead of parsing JSON.
 */
package com.weldania.fi.robospice.requests;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.Settings;
import com.weldania.fi.robospice.requests.pojos.ShareLocationRequestPojo;

/**
 * This API request will share the given location of a user
 */
public class MopsiShareLocationRequest extends MopsiHttpJsonRequest<String> {		
	
	//Creating instance of this request
	public static MopsiShareLocationRequest newInstance(int userid, LatLng latLng, double altitude, double accuracy, long timestamp) {
		ShareLocationRequestPojo requestPojo = new ShareLocationRequestPojo();
		requestPojo.setUserid(userid);
		requestPojo.setLat(latLng.latitude);
		requestPojo.setLon(latLng.longitude);
		requestPojo.setAlt(altitude);
		requestPojo.setAccuracy(accuracy);
		// The timestamp is passed through unchanged; no unit conversion happens here.
		requestPojo.setTimestamp(timestamp);
		
		return new MopsiShareLocationRequest(requestPojo);
	}	
	
	//Constructor
	private MopsiShareLocationRequest(ShareLocationRequestPojo requestPojo) {
		super(String.class, requestPojo);		
	}
		
	//Perform request execution
	public MopsiShareLocationRequest execute() {
		if(Settings.isOnlineMode()) {
			// With a null listener, neither success nor failure of the upload is reported to
			// anyone.
			MopsiApplication.getActivitySpiceManager().execute(this, null);
			return this;
		}
		
		return null;
	}
}
