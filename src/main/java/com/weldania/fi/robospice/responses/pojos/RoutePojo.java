/*
 * Binds a route's JSON fields (times, addresses, meters, seconds, points) through named @Key
 * annotations and turns them into a FriendRoute with LatLng points. The time getters scale the
 * stored values, while toFriendRoute copies the raw fields.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.FriendRoute;

import java.util.List;

public class RoutePojo {
	@Key("start_time")
	long startTime;
	@Key("end_time")
	long endTime;
	@Key("from")
	String fromAddress;
	@Key("to")
	String toAddress;
	@Key("meters")
	double distance;
	@Key("seconds")
	long duration;
	@Key
	List<RoutePointPojo> points;

	/**
	 * Multiplies by 1000, so a stored 1500 is returned as 1500000. The setter stores its argument
	 * without scaling, as getEndTime does for endTime.
	 */
	public long getStartTime() {
		return startTime * 1000;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime * 1000;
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

	public List<RoutePointPojo> getPoints() {
		return points;
	}

	public void setPoints(List<RoutePointPojo> points) {
		this.points = points;
	}

	/**
	 * Reads the fields directly, so FriendRoute receives start and end times without the 1000
	 * factor that the getters apply.
	 */
	public FriendRoute toFriendRoute() {
		FriendRoute route = new FriendRoute();
		route.setStartTime(startTime);
		route.setEndTime(endTime);
		route.setDistance(distance);
		route.setDuration(duration);
		route.setFromAddress(fromAddress);
		route.setToAddress(toAddress);

		// points must be non-null. Each point is converted with toLatLng and appended in order to
		// the list that FriendRoute already holds.
		for (int i = 0; i < points.size(); i++)
			route.getPoints().add(points.get(i).toLatLng());

		return route;
	}
}
