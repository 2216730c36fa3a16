package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.GeoPhoto;

/**
 * One photo of a photo collection. The time is in Unix seconds.
 */
public class PhotoResponsePojo {
	@Key
	private int id;
	@Key
	private String thumburl;
	@Key
	private String url;
	@Key
	private long timestamp;
	@Key
	private String description;
	@Key
	private String address;
	@Key
	private double rating;
	@Key
	private double latitude;
	@Key
	private double longitude;

	public GeoPhoto toPhoto() {
		GeoPhoto photo = new GeoPhoto();
		photo.setPhotoId(id);
		photo.setThumbUrl(thumburl);
		photo.setHighQualityUrl(url);
		// Seconds are converted to milliseconds.
		photo.setTime(timestamp * 1000L);
		photo.setDescription(description);
		photo.setAddress(address);
		photo.setRating(rating);
		photo.setLatitude(latitude);
		photo.setLongitude(longitude);
		return photo;
	}
}
