/*
 * Orman entity for one recorded fix, with the user id, coordinates, altitude, accuracy and fix
 * time stored as separate columns. getLatLng joins the two coordinates into the map type on
 * demand.
 */
package com.weldania.fi.models;

import com.google.android.gms.maps.model.LatLng;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * One recorded position of a tracking session.
 */
@Entity
public class TrackingPoint extends Model<TrackingPoint> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public int userid;
	/**
	 * Stored as plain doubles because the entity keeps no LatLng column.
	 */
	public double latitude;
	public double longitude;
	public double altitude;
	public double accuracy;
	/**
	 * Time of the fix in milliseconds.
	 */
	public long starttime;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	/**
	 * Builds a new LatLng on every call from the current fields, so a later setLatitude or
	 * setLongitude shows up in the next call, not in one already returned.
	 */
	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}
}
