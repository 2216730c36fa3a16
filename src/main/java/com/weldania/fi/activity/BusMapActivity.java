/*
 * Shows one bus line on a map, with a pager of lines beside it. The intent's SELECTED index picks
 * the line from the bus manager's list, and paging to another line makes the adapter call
 * onItemChange, which redraws the map through switchBus. Each draw places one marker per station
 * and asks the map fragment for a car route through them, keeping the returned polyline in
 * busLine. The navigate button asks for a bicycle route from the current location to the selected
 * line's nearest station, and onPause removes the markers and both lines.
 */
package com.weldania.fi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.directions.route.Routing;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.adapter.BusPageAdapter;
import com.weldania.fi.builder.MarkerBuilder;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.BusInfoView;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.BusLine;
import com.weldania.fi.models.BusStation;
import com.weldania.fi.service.MopsiBusManager;

import java.util.ArrayList;
import java.util.List;

public class BusMapActivity extends MopsiFragmentActivity implements BusPageAdapter.OnItemChangeListener {

	/**
	 * Intent extra key whose int value is an index into MopsiBusManager.getServices().
	 */
	public static String SELECTED = "SELECTED";

	public static String COLLECTION = "COLLECTION";

	private MopsiCustomMapFragment mapFragment;

	private Polyline routeLine;

	private Polyline busLine;

	private BusLine service;

	private ViewPager pager;

	/**
	 * Pager position of the shown line; stays 0 when the extra is missing, because getInt returns
	 * 0 for an absent key.
	 */
	private int selected = 0;

	private List<BusLine> services;

	/**
	 * Station markers added by switchBus, so they can be removed together on pause or on a line
	 * change.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_service_photo_map);

		pager = (ViewPager) findViewById(R.id.viewer);
		mapFragment = ((MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selected = bundle.getInt(SELECTED);

			services = MopsiBusManager.getServices();
			// The index must lie within the service list; the same list is given to the pager, so
			// pager positions and indexes match.
			service = services.get(selected);

			BusPageAdapter adapter = new BusPageAdapter(services);
			adapter.setOnItemChangeListener(this);
			pager.setAdapter(adapter);
			// Opening the pager at the same index keeps the visible page and the drawn line in
			// step.
			pager.setCurrentItem(selected);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		mapFragment.enableNavigate(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (service != null) {
					// Drops the previous navigation route first, so at most one route from the
					// user is on the map.
					if (routeLine != null) {
						routeLine.remove();
					}

					// With no valid current location, only a toast is shown and no route is
					// requested.
					if (!Utils.getCurrentLocation().isValidLatLng()) {

						Utils.showToast(R.string.location_is_not_valid);
					} else {
						mapFragment.routeTo(service.getNearestStation().getLatLng(), Color.BLUE, Routing.BICYCLE, new Routing.RoutingListener() {

							@Override
							public void onFinished(Polyline line) {
								// The route is kept so the next navigate click, a line change or a
								// pause can remove it, and the camera is fitted to its points.
								routeLine = line;
								mapFragment.showBounds(routeLine.getPoints(), true);
							}

							@Override
							public void onError() {
								Utils.showToast(R.string.loading_route_failed);
							}
						});
					}
				}

			}
		});
		mapFragment.setShowLocationClickListener(new ShowLocationListener());
		mapFragment.showLocation(service.getNearestStation().getLatLng(), false);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.string.title_activity_bus_map);
		switchBus(service);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Map objects are removed on pause; resume draws the line's stations and route again.
		removeMarkers();
		removeBusLine();
		removeRouteLine();
	}

	private void removeMarkers() {
		for (Marker marker : markers) {
			marker.remove();
		}
	}

	private void removeBusLine() {
		if (busLine != null) {
			busLine.remove();
		}
	}

	private void removeRouteLine() {
		if (routeLine != null) {
			routeLine.remove();
		}
	}

	public void onItemChange(int currentPosition, BusInfoView view) {
		selected = currentPosition;

		// The line is read from the page view, not looked up by index, so the map always draws
		// what the page shows.
		service = view.getLine();
		switchBus(service);

	}

	/**
	 * Clears the old route, bus line and markers, then draws one marker per station of the given
	 * line; a null line leaves the map unchanged.
	 */
	private void switchBus(BusLine service) {
		if (service != null) {
			if (routeLine != null) {
				routeLine.remove();
			}

			if (busLine != null) {
				busLine.remove();
			}

			removeMarkers();

			List<LatLng> points = new ArrayList<LatLng>();
			for (BusStation station : service.getRoute()) {
				Marker marker = mapFragment.getMap().addMarker(MarkerBuilder.builder(station));
				markers.add(marker);

				// Marker positions serve as route waypoints, so the drawn route passes exactly
				// through the markers.
				points.add(marker.getPosition());
			}

			mapFragment.showRoute(points, Routing.CAR, new Routing.RoutingListener() {

				@Override
				public void onFinished(Polyline line) {
					// Removes the line kept from an earlier request before storing the new one, so
					// only the latest result stays drawn.
					removeBusLine();
					busLine = line;

				}

				@Override
				public void onError() {
					Utils.showToast(R.string.loading_route_failed);
				}
			});

		}
	}

	/**
	 * Each click moves to the next of three views: type 0 shows the user's location, 1 the nearest
	 * station, 2 both, then back to 0.
	 */
	private class ShowLocationListener implements View.OnClickListener {

		private int type = 0;

		@Override
		public void onClick(View v) {
			if (type == 0) {
				mapFragment.showMyLocation();
				type = 1;
			} else if (type == 1) {
				mapFragment.showLocation(service.getNearestStation().getLatLng());
				type = 2;
			} else if (type == 2) {
				mapFragment.showBoth(service.getNearestStation().getLatLng());
				type = 0;
			}
		}
	}
}
