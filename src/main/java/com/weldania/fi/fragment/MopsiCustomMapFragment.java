/*
 * Wraps a Google Maps map that lives in the host activity's layout, together with a show-location
 * button, a navigate button and an address label, and drives it from the rest of the app.
 * onActivityCreated looks up every view and the map, so the other methods rely on it having run
 * first. Camera methods check whether this fragment's view has a nonzero size; if it does not,
 * they do the same work from a global layout listener once layout happens. Between onStart and
 * onStop the fragment receives GPS events, which move the logged-in user's marker, and
 * tracking-point events, which redraw the red route polyline while tracking is on.
 */
package com.weldania.fi.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.directions.route.Routing;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.builder.MarkerBuilder;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.events.GpsLocationEvent;
import com.weldania.fi.events.TrackingPointEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.MopsiMarker;

import java.util.ArrayList;
import java.util.List;

public class MopsiCustomMapFragment extends Fragment {

	public MopsiCustomMapFragment() {
	}

	/**
	 * Found by id in the activity's fragment manager rather than created here; every map call goes
	 * through its getMap().
	 */
	private SupportMapFragment mapFragment;
	private NetworkImageButton showLocationButton;
	private NetworkImageButton navigateButton;

	/**
	 * Set only by hideUser and never cleared in this class; while true, onResume, updateMyLocation
	 * and GPS events add no user marker.
	 */
	private boolean hidden = false;
	/**
	 * Read by updateTracking, which does nothing unless this is true.
	 */
	private boolean isTracking = false;
	/**
	 * Most code paths remove the old marker before adding a new one, so the map normally holds a
	 * single user marker.
	 */
	private Marker userMarker;
	private View.OnClickListener showLocationClickListener=null;
	private List<Marker> routeMarkers = new ArrayList<Marker>();
	private TextView locationTextView;
	/**
	 * Created in onActivityCreated, then replaced by a new empty line each time setTracking(true)
	 * is called.
	 */
	private Polyline routeLine;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// These views are looked up in the activity, not in this fragment's inflated layout, so
		// the activity layout must contain these ids.
		showLocationButton=(NetworkImageButton)getActivity().findViewById(R.id.showLocation);
		navigateButton = (NetworkImageButton) getActivity().findViewById(R.id.navigate);
		
		mapFragment = (SupportMapFragment) getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.mapFragment);
		mapFragment.getMap().getUiSettings().setCompassEnabled(true);
		mapFragment.getMap().getUiSettings().setAllGesturesEnabled(true);
		locationTextView=(TextView)getActivity().findViewById(R.id.locationText);
		locationTextView.setVisibility(View.INVISIBLE);
		// Passing null installs the default handler that centres on the user, and the navigate
		// button starts hidden.
		setShowLocationClickListener(null);
		enableNavigate(false, null);
		routeLine = mapFragment.getMap().addPolyline(
				new PolylineOptions().width(5).color(Color.RED));

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so a paused but visible map still
		// follows events.
		MopsiEventManager.register(this);
	}
	
	public GoogleMap getMap() {
		return mapFragment.getMap();
	}
	
	public void hideUser() {
		hidden = true;
		if(userMarker!=null)userMarker.remove();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mopsi_custom_map_fragment, container,
				false);
		 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The old marker is removed before a new one is added, so repeated resumes do not stack
		// duplicate user markers.
		if (!hidden) {
			if(userMarker!=null)userMarker.remove();
			userMarker = mapFragment.getMap().addMarker(MarkerBuilder.builder(Utils.getLoginUser()));
		}
		changeMapType();
		// Copies the points of the tracking service's current route into the line, so points
		// recorded while the fragment was stopped appear on return.
		if (MopsiApplication.getTrackingService().getCurrentRoute() != null) {
			routeLine.setPoints(MopsiApplication.getTrackingService() .getCurrentRoute().getPoints());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		MopsiEventManager.unregister(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	public void showMyLocation() {
		showMyLocation(false);
	}
	
	/**
	 * The location is read at call time, so a deferred layout callback centres on where the user
	 * was when this was called. A width or height of 0 means the view has not been laid out yet.
	 */
	public void showMyLocation(final boolean animated) {
		
		final LatLng location = Utils.getCurrentLocation().getLatLng();
		
		if (getView().getWidth() != 0 && getView().getHeight() != 0) {
			updateMyLocation(location, true, animated);
			return;
		}
			
		getView().getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
	
				mapFragment.getView().getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
			
				updateMyLocation(location, true, animated);
			}
		});
	}
	
	/**
	 * Add a MopsiMarker to the map
	 * @param markerOptions the GoogleMaps marker options
	 * @return a MopsiMarker
	 */
	public MopsiMarker addMarker(MarkerOptions markerOptions) {
		// The returned wrapper holds both the map and the new marker.
		Marker marker = getMap().addMarker(markerOptions);
		return new MopsiMarker(getMap(), marker);
	}
	
	public void showLocation(final LatLng location) {
		showLocation(location, false);
	}
	
	/**
	 * Uses the same deferral as showMyLocation, but moves the camera to the given point with no
	 * marker change.
	 */
	public void showLocation(final LatLng location, final boolean animated) {
		if (getView().getWidth() != 0 && getView().getHeight() != 0) {
			updateLocation(location, animated);
			return;
		}
		
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						
						mapFragment.getView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);		
						
						updateLocation(location, animated);

					}
        });
	}

	/**
	 * The zoom level is fixed at 15 whether the camera animates or jumps.
	 */
	private void updateLocation(final LatLng location, boolean animate) {
		if (animate) {
			mapFragment.getMap().animateCamera(
					CameraUpdateFactory.newLatLngZoom(location, 15));		
		} else {
			mapFragment.getMap().moveCamera(
					CameraUpdateFactory.newLatLngZoom(location, 15));		
		}
	}

	/**
	 * Points are copied into an array for Routing.execute, which draws in red with a green start
	 * and a red destination. The camera is fitted to all points plus the user's location right
	 * away, without waiting for the routing listener.
	 */
	public void showRoute(final List<LatLng> points, String mode, Routing.RoutingListener listener) {
		Routing routing=new Routing(getActivity(), getMap(),  ResourceUtils.getColor(R.color.red),
				Routing.Start.GREEN, Routing.Destination.RED, true,mode);
		routing.setListener(listener);
		LatLng[] pointArray = new LatLng[points.size()];
		points.toArray(pointArray);
		routing.execute(pointArray);
		
		if (getView().getWidth() != 0 && getView().getHeight() != 0) {
			showBounds(points, true);
			return;
		}
		
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						
						mapFragment.getView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
						
						showBounds(points, true);
					}
        });
		
	}
	
	/**
	 * Same as the overload above, except that the line colour is supplied by the caller.
	 */
	public void showRoute(final List<LatLng> points, String mode,int color, Routing.RoutingListener listener) {
		Routing routing=new Routing(getActivity(), getMap(),  color,
				Routing.Start.GREEN, Routing.Destination.RED, true,mode);
		routing.setListener(listener);
		LatLng[] pointArray = new LatLng[points.size()];
		points.toArray(pointArray);
		routing.execute(pointArray);
		
		if (getView().getWidth() != 0 && getView().getHeight() != 0) {
			showBounds(points, true);
			return;
		}
		
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						
						mapFragment.getView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
						
						showBounds(points, true);
					}
        });
		
	}
	
	/**
	 * Routes from the user's current location to the point. showBoth is called directly here
	 * because it defers itself if the view has no size yet.
	 */
	public void routeTo(final LatLng point, String mode,Routing.RoutingListener listener) {
		
		Routing routing=new Routing(getActivity(), getMap(),  ResourceUtils.getColor(R.color.red),
				Routing.Start.GREEN, Routing.Destination.RED, false,mode);
		routing.setListener(listener);
		routing.execute(Utils.getCurrentLocation().getLatLng(), point);
		
		showBoth(point);
	}
	
	@SuppressWarnings("deprecation")
	public void routeTo(final LatLng point, int color, String mode, Routing.RoutingListener listener) {
		
		Routing routing = new Routing(getActivity(), getMap(), color, 
				Routing.Start.GREEN, Routing.Destination.RED, false,mode);
		routing.setListener(listener);
		routing.execute(Utils.getCurrentLocation().getLatLng(), point);

		if (getView().getWidth() != 0 && getView().getHeight() != 0) {
			showBoth(point);
			return;
		}
		
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						
						mapFragment.getView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
						
						showBoth(point);
					}
        });
	}
	
	/**
	 * Disabling only hides the button with GONE and leaves the previous click listener attached.
	 */
	public void enableNavigate(boolean enable, View.OnClickListener listener) {
		if (enable) {
			navigateButton.setVisibility(View.VISIBLE);
			navigateButton.setOnClickListener(listener);
			return;
		}
		
		navigateButton.setVisibility(View.GONE);
	}
	
	public void showBoth(LatLng point) {
		showBoth(point, false);
	}
	
	/**
	 * The user's location is captured now and fitted together with the target by
	 * MapUtils.zoomToRegion; the camera animates only if animated is true.
	 */
	public void showBoth(final LatLng point, final boolean animated) {
		final LatLng location = Utils.getCurrentLocation().getLatLng();
		
if (getView().getWidth() != 0 && getView().getHeight() != 0) {
			
			MapUtils.zoomToRegion(mapFragment.getMap(), location, point, animated);
			return;
		}
		
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						
						mapFragment.getView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
						
						MapUtils.zoomToRegion(mapFragment.getMap(), location, point, animated);
						
					}
        });
	}
	
	/**
	 * With displayUser the user's current location is added to the region, otherwise null is
	 * passed. On the deferred path the location is read when layout fires, not at call time.
	 */
	public void showBounds(final List<LatLng> points, final boolean displayUser) {
		if (getView().getWidth() != 0 && getView().getHeight() != 0) {
			
			if (displayUser) {
				final LatLng location = Utils.getCurrentLocation().getLatLng();
				MapUtils.zoomToRegion(mapFragment.getMap(), location, points);	
			} else {
				MapUtils.zoomToRegion(mapFragment.getMap(), null, points);
			}
			return;
		}
		
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						
						mapFragment.getView().getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
						
						if (displayUser) {
							final LatLng location = Utils.getCurrentLocation().getLatLng();
							MapUtils.zoomToRegion(mapFragment.getMap(), location, points);	
						} else {
							MapUtils.zoomToRegion(mapFragment.getMap(), null, points);
						}
					}
        });
	}
	
	
	/**
	 * A null listener restores the default action, showMyLocation without animation.
	 */
	public void setShowLocationClickListener(View.OnClickListener listener) {
		
		showLocationClickListener=listener;
		if(showLocationClickListener!=null)showLocationButton.setOnClickListener(showLocationClickListener);
		else{
			showLocationButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showMyLocation();
				}
			});
		}
	}
	
	/**
	 * @param moveTo whether to move the map to show the marker
	 */
	private void updateMyLocation(LatLng location, boolean moveTo, boolean animated) {
		
		// A null location returns early and leaves the existing marker untouched.
		if (location == null)
			return;
		
		// The marker is removed before the validity check, so an invalid current fix leaves the
		// map with no user marker.
		if (userMarker != null) {
			userMarker.remove();
			userMarker = null;
		}
		
		if (Utils.getCurrentLocation().isValidLatLng()) {
			// The marker's contents come from MarkerBuilder and the login user, not from the
			// location argument, which only steers the camera.
			if (!hidden) userMarker = mapFragment.getMap().addMarker(MarkerBuilder.builder(Utils.getLoginUser()));
			if (moveTo) {
				if (animated) {
					mapFragment.getMap().animateCamera(
							CameraUpdateFactory.newLatLngZoom(location, 15));		
        	} else {
        		mapFragment.getMap().moveCamera(
        				CameraUpdateFactory.newLatLngZoom(location, 15));		
        	}
        }
        
    }
		
	}

	
	public boolean isTracking() {
		return isTracking;
	}
	
	/**
	 * Turning tracking off only clears the flag; the drawn line stays on the map.
	 */
	public void setTracking(boolean isTracking) {
		this.isTracking = isTracking;
		
		if (isTracking) {
			
			if (routeLine != null)
				routeLine.remove();
			
			routeLine = mapFragment.getMap().addPolyline(
    				new PolylineOptions().width(5).color(Color.RED));
			// Fills the fresh line straight away when a route with points already exists.
			updateTracking();
		}
	}
	
	/**
	 * Events without a location are ignored. The marker is created on first use and then only
	 * moved, never recreated.
	 */
	public void onEvent(GpsLocationEvent event) {
		if (event.getLocation() == null) {
			return;
		}
		
		if (hidden) {
			return;
		}
		
		if (userMarker == null) userMarker = mapFragment.getMap().addMarker(MarkerBuilder.builder(Utils.getLoginUser()));
		userMarker.setPosition(event.getLocation().getLatLng());
	}
	
	/**
	 * Only events flagged as new points cause a redraw.
	 */
	public void onEvent(TrackingPointEvent event) {
		
		if (!event.isNewPoint()) {
			return;
		}
		
		updateTracking();
	}

	/* monitor the tracking and update the route line */
	private void updateTracking() {
		
		// Returns early when tracking is off, when there is no current route, or when that route
		// has no points.
		if (!isTracking) {
			return;
		}
		if (Utils.getCurrentRoute() == null) {
			return;
		}
		if (Utils.getCurrentRoute().getPoints().size() <= 0) {
			return;
		}
		
		// The whole point list is replaced on each new point rather than extended.
		routeLine.setPoints(
				MopsiApplication.getTrackingService().getCurrentRoute()
					.getPoints());
		
		if (getView().getWidth() == 0 || getView().getHeight() == 0) {
			return;
		}
	}
	
	public void setHiddenGPSLabel(boolean isHidden) {
		if (isHidden) {
			locationTextView.setVisibility(View.INVISIBLE);
		}
		else{
			locationTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Text that is blank or only whitespace hides the label but leaves its previous text in place;
	 * a null text throws on trim.
	 */
	public void setAddressText(String text){
		
		if (text.trim().length() <= 0) {
			locationTextView.setVisibility(View.INVISIBLE);
		} else {
			locationTextView.setVisibility(View.VISIBLE);
			locationTextView.setText(text);
		}	
	}
	
	/**
	 * Any map-type setting other than the three listed, including none at all, falls back to the
	 * normal map.
	 */
	private void changeMapType() {
		if (Settings.getMapType() == Settings.MAPTYPE.SITELLITE) {
			getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (Settings.getMapType() == Settings.MAPTYPE.TERRAIN) {
			getMap().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		} else if (Settings.getMapType() == Settings.MAPTYPE.HYBRID) {
			getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else {
			getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}	
	}
	
	
}
