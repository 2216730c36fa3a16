package com.weldania.fi.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A bus station. Parcelable, because bus lines carry their stations in Intents.
 */
public class BusStation implements Parcelable {

	public enum StationType {
		StartStation, MidStation, EndStation
	}

	public static final Parcelable.Creator<BusStation> CREATOR = new Parcelable.Creator<BusStation>() {

		@Override
		public BusStation createFromParcel(Parcel source) {
			// Read back in the order writeToParcel writes.
			BusStation s = new BusStation();
			String type = source.readString();
			s.setType(type == null ? null : StationType.valueOf(type));
			s.setName(source.readString());
			s.setAddress(source.readString());
			s.latitude = source.readDouble();
			s.longitude = source.readDouble();
			return s;
		}

		@Override
		public BusStation[] newArray(int size) {
			return new BusStation[size];
		}
	};

	/**
	 * Null when the station has no place on a route, as for a stop's nearest station.
	 */
	private StationType type;
	private String name;
	private String address;
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;

	public StationType getType() {
		return type;
	}

	public void setType(StationType type) {
		this.type = type;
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

	/**
	 * NaN coordinates until a position is set.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	public void setLatLng(LatLng latLng) {
		this.latitude = latLng.latitude;
		this.longitude = latLng.longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type == null ? null : type.name());
		dest.writeString(name);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
}
