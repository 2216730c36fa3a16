package com.weldania.fi.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend's route from the server. Times are Unix seconds, stored as given; a start time of -1
 * marks a placeholder that is not loaded yet.
 */
public class FriendRoute {
	private long startTime;
	private long endTime;
	private String fromAddress;
	private String toAddress;
	/**
	 * Meters.
	 */
	private double distance;
	/**
	 * Seconds.
	 */
	private long duration;
	/**
	 * The live list: callers add to it in place.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public double getSpeed() {
		// Meters per second, 0 when duration is not positive.
		return duration > 0 ? distance / duration : 0;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
