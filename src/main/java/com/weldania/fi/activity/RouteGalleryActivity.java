/*
 * Shows a pager of one user's routes beside a map that draws the route of the current page.
 * onCreate reads the user id and route count from the intent extras and builds the adapter from
 * them. While the activity is started, the adapter reports each page change to onItemChange. That
 * method updates the page counter, swaps the single red polyline, zooms to it and shows the
 * progress bar while a page has no route. The location button cycles between the user's position
 * and two views of the drawn route.
 */
package com.weldania.fi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.adapter.GeoRoutePageAdapter;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.FriendRoute;

public class RouteGalleryActivity extends MopsiFragmentActivity implements GeoRoutePageAdapter.OnItemChangeListener
{
	/**
	 * Intent extra keys, read with Bundle.getInt, so an absent key yields 0.
	 */
	public static final String USERID = "com.weldania.fi.photogallery.userid";
	public static final String COUNT = "com.weldania.fi.photogallery.count";

	private ViewPager viewPager;
	/**
	 * The only polyline this activity keeps on the map; null whenever no route is drawn, which
	 * ShowLocationListener checks before using its points.
	 */
	private Polyline routeLine = null;
	private TextView pageNumber;
	private ProgressBar progressBar;
	private GeoRoutePageAdapter pagerAdapter = null;
	private MopsiCustomMapFragment mapFragment;
	private int userid;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_gallery);
		Bundle extras = getIntent().getExtras();
		userid = extras.getInt(USERID);
		count = extras.getInt(COUNT);

		pageNumber = (TextView) findViewById(R.id.pagenumber);
		mapFragment = (MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		pagerAdapter = new GeoRoutePageAdapter(userid, count);
		viewPager = (ViewPager) findViewById(R.id.viewer);
		// Keeps one page on each side of the current one alive in the pager.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and cleared in onStop, so page changes only reach the activity while it
		// is started.
		pagerAdapter.setOnItemChangeListener(RouteGalleryActivity.this);
		mapFragment.setShowLocationClickListener(new ShowLocationListener());
	}

	@Override
	protected void onStop() {
		super.onStop();
		pagerAdapter.setOnItemChangeListener(null);
		mapFragment.setShowLocationClickListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setTitle(R.string.title_activity_route_gallery);

	}

	@Override
	public void onItemChange(int position, FriendRoute routeToFriend) {
		// A position inside the route count is a real route page; anything at or past it only
		// updates the counter, for example count 0 shows "0/0".
		if (position < count) {
			// Counter is one-based: position 0 with count 5 shows "1/5".
			pageNumber.setText((position + 1) + "/" + count);

			// Removes the previous page's line first so the map never shows two routes.
			if (routeLine != null) {
				routeLine.remove();
				routeLine = null;
			}
			// A null route leaves the map without a line and keeps the progress bar visible until
			// a route arrives for this position.
			if (routeToFriend != null) {
				routeLine = mapFragment.getMap().addPolyline(
						new PolylineOptions().addAll(routeToFriend.getPoints()).width(5).color(Color.RED));
				// Zooms only when the route has points; an empty route is drawn but the camera
				// stays put.
				if (routeLine.getPoints().size() > 0) {
					MapUtils.zoomToRegion(mapFragment.getMap(), null, routeLine.getPoints());
				}
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (count == 0)
				pageNumber.setText("0/0");
			else
				pageNumber.setText((position + 1) + "/" + count);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Each click moves through three views: 0 shows my location, 1 fits the route with false, 2
	 * fits it with true, then back to 0. Without a drawn route every click shows my location and
	 * the step does not advance.
	 */
	private class ShowLocationListener implements View.OnClickListener
	{

		private int type = 0;

		@Override
		public void onClick(View v) {
			if (routeLine != null) {
				if (type == 0) {
					mapFragment.showMyLocation();
					type = 1;
				} else if (type == 1) {
					mapFragment.showBounds(routeLine.getPoints(), false);
					type = 2;
				} else if (type == 2) {
					mapFragment.showBounds(routeLine.getPoints(), true);
					type = 0;
				}
			} else {
				mapFragment.showMyLocation();
			}
		}
	}
}
