/*
 * Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.Marker
 * (not served by the Maven registry): a marker on the stand-in GoogleMap. It keeps its position,
 * title and icon, and remove() takes it off the map's list of markers.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> shownOn;
	private LatLng position;
	private String title;
	private final boolean draggable;
	private final BitmapDescriptor icon;

	/**
	 * Made by GoogleMap.addMarker, which hands over the list of markers the map shows.
	 */
	public Marker(List<Marker> shownOn, MarkerOptions options) {
		this.shownOn = shownOn;
		this.position = options.position;
		this.title = options.title;
		this.draggable = options.draggable;
		this.icon = options.icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void remove() {
		shownOn.remove(this);
	}
}
