/*
 * Stand-in for the directions library class com.directions.route.Routing (not served by the Maven
 * registry). Road routing needs an outside server, so this draws the route straight through the
 * given points, in the order given and in the given colour, on the given map, then calls
 * onFinished with that line on the main thread. Points that are NaN ("no location") are left out;
 * with fewer than two usable points it calls onError instead. The travel mode, the start and
 * destination colours and the waypoint switch change nothing on a straight-line route.
 */
package com.directions.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class Routing {

	public static final String CAR = "driving";
	public static final String BICYCLE = "bicycling";

	public enum Start {
		GREEN
	}

	public enum Destination {
		RED
	}

	public interface RoutingListener {
		void onFinished(Polyline route);

		void onError();
	}

	private final GoogleMap map;
	private final int color;
	private RoutingListener listener;

	public Routing(Context context, GoogleMap map, int color, Start start, Destination destination,
			boolean withWaypoints, String mode) {
		this.map = map;
		this.color = color;
	}

	public void setListener(RoutingListener listener) {
		this.listener = listener;
	}

	public void execute(LatLng... points) {
		final List<LatLng> route = new ArrayList<LatLng>();
		if (points != null) {
			for (LatLng point : points) {
				if (point != null && !Double.isNaN(point.latitude) && !Double.isNaN(point.longitude)) {
					route.add(point);
				}
			}
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (route.size() < 2) {
					if (listener != null) {
						listener.onError();
					}
					return;
				}
				Polyline line = map.addPolyline(new PolylineOptions().addAll(route).color(color));
				if (listener != null) {
					listener.onFinished(line);
				}
			}
		});
	}
}
