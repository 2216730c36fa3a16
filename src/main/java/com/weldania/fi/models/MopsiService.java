/*
 * Guide result built by RecommendationItemPojo.toService, which sets the type first and then
 * copies the id, name, address, position, photo url and rating.
 */
package com.weldania.fi.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A guide result: a rated service, or a photo whose id is the photo id.
 */
public class MopsiService {

	/**
	 * Only the server types "service" and "photo" reach these two values; an item of any other
	 * type produces no MopsiService at all.
	 */
	public enum ServiceType {
		SERVICE, PHOTO
	}

	private ServiceType type;
	private int id;
	private String name;
	private String address;
	private String photourl;
	private double rating;
	/**
	 * Built from the item's separate latitude and longitude.
	 */
	private LatLng latLng;

	public ServiceType getType() {
		return type;
	}

	public void setType(ServiceType type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}
}
