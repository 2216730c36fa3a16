/*
 * Shows one service from the list held by MopsiServiceManager on a map, with a pager to swipe
 * through the others. onCreate picks the starting service by the index passed as SELECTED and
 * opens the pager on that page. onStart places the service's marker, frames it, and enables a
 * navigate button that requests a car route to it. onStop removes the marker and route. Swiping
 * calls onItemChange, which replaces the marker and route for the new service and reframes the
 * map.
 */
package com.weldania.fi.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.directions.route.Routing;
import com.google.android.gms.maps.model.Polyline;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.adapter.MopsiServicePageAdapter;
import com.weldania.fi.builder.MarkerBuilder;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.ServiceInfoView;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.MopsiMarker;
import com.weldania.fi.models.MopsiService;
import com.weldania.fi.service.MopsiServiceManager;

import java.util.List;

public class ServiceMapActivity extends MopsiFragmentActivity implements MopsiServicePageAdapter.OnItemChangeListener
{
	/**
	 * Intent extra holding the index into MopsiServiceManager.getServices(); Bundle.getInt gives 0
	 * when it is absent.
	 */
	public static String SELECTED = "SELECTED";

	public static String COLLECTION = "COLLECTION";

	/**
	 * Set only by the routing callback, and removed on a new route request, on a page change or in
	 * onStop.
	 */
	private Polyline routeLine;

	private MopsiCustomMapFragment mapFragment;

	/**
	 * Null until onStart first runs; onItemChange uses that to know whether a marker exists to
	 * replace.
	 */
	private MopsiMarker serviceMarker;

	private MopsiService service;

	private List<MopsiService> services;

	private int selected = 0;

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_photo_map);

		pager = (ViewPager) findViewById(R.id.viewer);
		mapFragment = (MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selected = bundle.getInt(SELECTED);
			services = MopsiServiceManager.getServices();
			service = services.get(selected);

			MopsiServicePageAdapter adapter = new MopsiServicePageAdapter(services);
			// The listener is attached before the pager is moved to the selected page, so page
			// changes reach onItemChange.
			adapter.setOnItemChangeListener(this);
			pager.setAdapter(adapter);
			pager.setCurrentItem(selected);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Added on every start and removed in onStop, so each started period has exactly one
		// service marker.
		serviceMarker = mapFragment.addMarker(MarkerBuilder.builder(service));
		serviceMarker.setUrl(service.getPhotourl());

		mapFragment.enableNavigate(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (service != null) {
					// Clears the old route before asking for a new one; the field keeps the stale
					// reference until onFinished replaces it.
					if (routeLine != null) {
						routeLine.remove();
					}
					// With no valid current location only a toast is shown and no route is
					// requested.
					if (!(Utils.getCurrentLocation().isValidLatLng()))
						Utils.showToast(R.string.location_is_not_valid);
					else {
						mapFragment.routeTo(service.getLatLng(), Routing.CAR, new Routing.RoutingListener() {
							@Override
							public void onFinished(Polyline route) {
								routeLine = route;
								// Fits the camera to the whole new route once it arrives.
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

		mapFragment.showBoth(service.getLatLng(), false);
		mapFragment.setShowLocationClickListener(new ShowLocationListener());
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (serviceMarker != null)
			serviceMarker.remove();

		if (routeLine != null)
			routeLine.remove();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setTitle(R.string.title_activity_service_photo_map);
	}

	private class ShowLocationListener implements View.OnClickListener
	{

		private int type = 0;

		@Override
		public void onClick(View v) {
			// Cycles per click: 0 shows my location, 1 the service, 2 both, then back to 0.
			if (type == 0) {
				mapFragment.showMyLocation();
				type = 1;
			} else if (type == 1) {
				mapFragment.showLocation(service.getLatLng());
				type = 2;
			} else if (type == 2) {
				mapFragment.showBoth(service.getLatLng());
				type = 0;
			}
		}
	}

	@Override
	public void onItemChange(int position, ServiceInfoView view) {
		selected = position;
		service = view.getService();
		// Before onStart has placed a marker, only the selection is updated and onStart draws the
		// new service; afterwards the route to the old service is removed with the old marker, and
		// the view is reframed.
		if (serviceMarker != null) {
			if (routeLine != null)
				routeLine.remove();
			serviceMarker.remove();
			serviceMarker = mapFragment.addMarker(MarkerBuilder.builder(service));
			serviceMarker.setUrl(service.getPhotourl());
			mapFragment.showBoth(service.getLatLng());
		}
	}
}
