package com.weldania.fi.robospice.responses.pojos;

import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.util.Key;
import com.weldania.fi.models.MopsiService;

/**
 * One recommendation or search result. The type is "service" or "photo"; for a photo the id is
 * the photo id.
 */
public class RecommendationItemPojo {
	@Key
	private int id;
	@Key
	private String name;
	@Key
	private String address;
	@Key
	private double latitude;
	@Key
	private double longitude;
	@Key
	private String photourl;
	@Key
	private double rating;
	@Key
	private String type;

	/**
	 * Returns null for an item of any other type, so that it is dropped.
	 */
	public MopsiService toService() {
		MopsiService service = new MopsiService();
		if ("service".equals(type)) {
			service.setType(MopsiService.ServiceType.SERVICE);
		} else if ("photo".equals(type)) {
			service.setType(MopsiService.ServiceType.PHOTO);
		} else {
			return null;
		}
		service.setId(id);
		service.setName(name);
		service.setAddress(address);
		service.setLatLng(new LatLng(latitude, longitude));
		service.setPhotourl(photourl);
		service.setRating(rating);
		return service;
	}
}
