/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.Polyline
 * (not served by the Maven registry): a line on the stand-in GoogleMap. It keeps its points, width
 * and colour, and remove() takes it off the map's list of lines.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> shownOn;
	private List<LatLng> points;
	private final float width;
	private final int color;

	/**
	 * Made by GoogleMap.addPolyline, which hands over the list of lines the map shows.
	 */
	public Polyline(List<Polyline> shownOn, PolylineOptions options) {
		this.shownOn = shownOn;
		this.points = new ArrayList<LatLng>(options.points);
		this.width = options.width;
		this.color = options.color;
	}

	/**
	 * @return a copy of the line's points
	 */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		shownOn.remove(this);
	}
}
