/*
 * Holds one server photo as a plain bean and passes it through a Parcel: writeToParcel writes the
 * nine fields in a fixed order, and CREATOR reads them back in that same order and type, storing
 * each through its setter.
 */
package com.weldania.fi.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A photo from the server. Parcelable, because the gallery passes its photos to the map in an
 * Intent. A photo id of -1 marks a placeholder that is not loaded yet.
 */
public class GeoPhoto implements Parcelable {

	public static final Parcelable.Creator<GeoPhoto> CREATOR = new Parcelable.Creator<GeoPhoto>() {

		@Override
		public GeoPhoto createFromParcel(Parcel source) {
			// Read back in the order writeToParcel writes.
			GeoPhoto p = new GeoPhoto();
			p.setPhotoId(source.readInt());
			p.setThumbUrl(source.readString());
			p.setHighQualityUrl(source.readString());
			p.setTime(source.readLong());
			p.setDescription(source.readString());
			p.setAddress(source.readString());
			p.setRating(source.readDouble());
			p.setLatitude(source.readDouble());
			p.setLongitude(source.readDouble());
			return p;
		}

		@Override
		public GeoPhoto[] newArray(int size) {
			// Gives an array of nulls of the asked size for the Parcel to fill.
			return new GeoPhoto[size];
		}
	};

	private int photoId;
	private String thumbUrl;
	private String highQualityUrl;
	/**
	 * Milliseconds.
	 */
	private long time;
	private String description;
	private String address;
	private double rating;
	private double latitude;
	private double longitude;

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getHighQualityUrl() {
		return highQualityUrl;
	}

	public void setHighQualityUrl(String highQualityUrl) {
		this.highQualityUrl = highQualityUrl;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Built anew on each call from the two stored doubles; since they default to 0, a photo whose
	 * position was never set maps to 0,0, not to the NaN that BusStation uses.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding or reordering a field here needs the same change in createFromParcel, because a
		// Parcel holds no field names and a mismatch shifts every later value.
		dest.writeInt(photoId);
		dest.writeString(thumbUrl);
		dest.writeString(highQualityUrl);
		dest.writeLong(time);
		dest.writeString(description);
		dest.writeString(address);
		dest.writeDouble(rating);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
}
