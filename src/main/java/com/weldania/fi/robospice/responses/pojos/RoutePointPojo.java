package com.weldania.fi.robospice.responses.pojos;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;

/**
 * One point of a route. The coordinates arrive as strings.
 */
public class RoutePointPojo {
	@Key
	private String latitude;
	@Key
	private String longitude;

	/**
	 * A missing or non-numeric coordinate throws here.
	 */
	public LatLng toLatLng() {
		return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}
}
