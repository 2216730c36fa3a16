/*
 * Holds one bus line's number, destination, departure times, nearest station and ordered route,
 * and carries it between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order and CREATOR reads them back in that same order. The list setters turn null into an
 * empty list, so the lists stay non-null and adding or writing the route does not fail on a
 * missing list. Two lines are equal when both line and destination match.
 */
package com.weldania.fi.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusLine implements Parcelable{

	/**
	 * Reads must mirror writeToParcel exactly: line, destination, times, nearest station, route;
	 * changing one side means changing the other.
	 */
	public static final Parcelable.Creator<BusLine> CREATOR = new Parcelable.Creator<BusLine>() {
		
		@Override
		public BusLine createFromParcel(Parcel source) {
			BusLine s = new BusLine();
			s.setLine(source.readString());
			s.setDestination(source.readString());
			//List times
			List<String> times = new ArrayList<String>();
			// readStringList fills the passed list, so it must be a fresh empty list.
			source.readStringList(times);
			s.setDepartureTime(times);
			//Nearest station
			s.setNearestStation(source.readParcelable(BusStation.class.getClassLoader()));
			// Station list
			s.setRoute(source.readArrayList(BusStation.class.getClassLoader()));
			return s;
		}

		@Override
		public BusLine[] newArray(int size) {
			return new BusLine[size];
		}
	};
	
	private String line;
	private String destination;
	/**
	 * Starts empty so addDepartureTime works before any setter call.
	 */
	private List<String> departureTime = new ArrayList<String>();
	private BusStation nearestStation;
	private List<BusStation> route = new ArrayList<BusStation>();
	
	public String getLine() {
		return line;
	}
	public void setLine(String line) {
		this.line = line;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public List<String> getDepartureTime() {
		return departureTime;
	}
	/**
	 * A non-null list is kept by reference, so later changes by the caller show up here; null
	 * becomes a new empty list.
	 */
	public void setDepartureTime(List<String> departureTime) {
		if(departureTime!=null)
			this.departureTime = departureTime;
		else
			this.departureTime = new ArrayList<String>();
	}
	public void addDepartureTime(String departureTime) {
		this.departureTime.add(departureTime);
	}
	public List<BusStation> getRoute() {
		return route;
	}
	public void setRoute(List<BusStation> route) {
		if(route != null)
			this.route = route;
		else
			this.route = new ArrayList<BusStation>();
	}
	public BusStation getNearestStation() {
		return nearestStation;
	}
	public void setNearestStation(BusStation nearestStation) {
		this.nearestStation = nearestStation;
	}
	
	@Override
	public boolean equals(Object another) {
		if (!(another instanceof BusLine)) {
			return false;
		}
		BusLine anotherLine = (BusLine) another;
		// Matching line and destination make two objects equal; otherwise it falls back to Object
		// identity.
		if (line.equals(anotherLine.line)) {
			if (destination.equals(anotherLine.destination)) {
				return true;
			}
		}
		return super.equals(another);
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(line);
		dest.writeString(destination);
		dest.writeStringList(departureTime);
		// Flags 0: the station is written with no special write options.
		dest.writeParcelable(nearestStation, 0);
		// Route is written as an object array and read back with readArrayList, so each element
		// must be a BusStation.
		dest.writeArray(route.toArray());
	}
}
