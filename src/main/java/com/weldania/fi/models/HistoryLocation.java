/*
 * Keeps one visited place as a database row through the orman Model base, with id assigned by the
 * database on insert; each accessor only stores or returns its field, so no value is checked or
 * converted.
 */
package com.weldania.fi.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A place the user has been, with its address, offered when the current location is unknown.
 */
@Entity
public class HistoryLocation extends Model<HistoryLocation> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public String address;
	public double latitude;
	public double longitude;
	public double altitude;
	/**
	 * Degrees, 0 = north.
	 */
	public double direction;
	/**
	 * Milliseconds.
	 */
	public long timestamp;
	/**
	 * Meters.
	 */
	public double horizonaccuracy;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public double getDirection() {
		return direction;
	}

	public void setDirection(double direction) {
		this.direction = direction;
	}

	/**
	 * No getter is given; the public field is the only way to read it.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Writes the horizonaccuracy field; the method's spelling differs from the field's, so a
	 * search for the field name will not find this setter.
	 */
	public void setHorizonAccurary(double horizonaccuracy) {
		this.horizonaccuracy = horizonaccuracy;
	}
}
