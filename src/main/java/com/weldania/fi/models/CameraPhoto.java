package com.weldania.fi.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A photo taken with the camera, waiting for upload. The timestamp, in seconds, is its identity
 * and its file name; a userid of -1 means it was taken while logged out.
 */
@Entity
public class CameraPhoto extends Model<CameraPhoto> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public int userid;
	public String filename;
	public double latitude;
	public double longitude;
	public double altitude;
	/**
	 * Degrees, 0 = north.
	 */
	public double direction;
	public long timestamp;
	/**
	 * "gps", "cell", "fixed" or "corrected", or null for any other GPS status.
	 */
	public String valid;
	public String description;
	/**
	 * "true" or "false", the form the upload sends.
	 */
	public String publish;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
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

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPublish() {
		return publish;
	}

	public void setPublish(boolean publish) {
		this.publish = String.valueOf(publish);
	}
}
