package com.weldania.fi.models;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.common.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class GeoRoute {

	private int userid;

	private final double MAX_GPS_ACCURACY = 100.0;

	private long startTime;
	private long endTime;
	private long duration;
	private String fromAddress;
	private String toAddress;
	private double distance = 0.0;
	private ArrayList<TrackingPoint> points = new ArrayList<TrackingPoint>();

	public GeoRoute() {
		super();
	}

	/** Add multiple location points to the route * */
	public void addTrackingPoints(List<TrackingPoint> points) {
		// Points failing the checks in addTrackingPoint are dropped silently.
		for (TrackingPoint point : points) {
			addTrackingPoint(point);
		}
	}

	/** Add location points to the route * */
	public boolean addTrackingPoint(TrackingPoint point) {
		boolean added = false;
		// Invalid coordinates are never stored.
		if (MapUtils.isValidLatLng(point.getLatLng())) {
			if (points.size() > 0) {
				// Check timestamp. Check if gps accuracy is not good. Check if
				// distance is > 0.
				TrackingPoint lastLocation = points.get(points.size() - 1);
				double delta = MapUtils.distance(lastLocation.getLatLng(), point.getLatLng());
				// A point is accepted only if it is accurate enough (under MAX_GPS_ACCURACY),
				// strictly later than the previous point, and moved a nonzero distance;
				// rejected points leave distance unchanged.
				if (point.getAccuracy() < MAX_GPS_ACCURACY && lastLocation.getStarttime() < point.getStarttime() && delta > 0.0) {
					distance += delta;
					points.add(point);
					added = true;
				}
			} else {
				// The first point starts the route, so accumulated distance is reset.
				distance = 0.0;
				points.add(point);
				added = true;
			}
		}
		return added;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		// Stored in seconds: 1500000 ms becomes 1500.
		this.startTime = startTime / 1000;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime / 1000;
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
		// Recomputed from start and end on every call, so any value given to setDuration is
		// overwritten here.
		duration = endTime - startTime;
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (TrackingPoint location : this.points) {
			points.add(location.getLatLng());
		}
		return points;
	}

	public List<TrackingPoint> getGeoLocations() {
		return points;
	}

	/** Route average speed * */
	public double getSpeed() {
		// Distance per second of duration, 0 when duration is not positive.
		return getDuration() > 0 ? distance / getDuration() : 0;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

}
