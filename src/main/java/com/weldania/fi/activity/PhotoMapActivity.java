/*
 * Shows a photo on a map above a pager of photos, with one map marker for the selected photo. The
 * photo list and start index arrive as intent extras. Swiping the pager moves the marker to the
 * new photo and centres the map on it, and a location button cycles between views.
 */
package com.weldania.fi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.adapter.PhotoMapPageAdapter;
import com.weldania.fi.builder.MarkerBuilder;
import com.weldania.fi.custom.GeoPhotoView;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.GeoPhoto;
import com.weldania.fi.models.MopsiMarker;

import java.util.List;

public class PhotoMapActivity extends MopsiFragmentActivity implements PhotoMapPageAdapter.OnItemChangeListener{
	
	/**
	 * Extra keys: SELECTED is the start index, COLLECTION a parcelable list of GeoPhoto.
	 */
	public static String SELECTED = "SELECTED";
	public static String COLLECTION = "COLLECTION";
	
	private int selected = 0;
	private ViewPager pager;
	private MopsiCustomMapFragment mapFragment;
	private GeoPhoto photo;
	private MopsiMarker photoMarker;
	private List<GeoPhoto> photos;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_service_photo_map);
		
		pager = (ViewPager) findViewById(R.id.viewer);
		
		
		FragmentManager fm = getSupportFragmentManager();
		
		mapFragment = (MopsiCustomMapFragment) fm.findFragmentById(R.id.map);
		
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			selected = bundle.getInt(SELECTED);
			photos = bundle.getParcelableArrayList(COLLECTION);
			// Throws if SELECTED is outside the list. Without extras, photo stays null and
			// onStart fails when it builds the marker.
			photo = photos.get(selected);
			
			PhotoMapPageAdapter adapter = new PhotoMapPageAdapter(photos);
			adapter.setOnItemChangeListener(this);
			
			pager.setAdapter(adapter);
			pager.setCurrentItem(selected);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The marker is created in onStart and removed in onStop, so each return to the activity
		// adds exactly one marker.
		photoMarker = mapFragment.addMarker(MarkerBuilder.builder(photo));
		photoMarker.setUrl(photo.getThumbUrl());
		mapFragment.showLocation(photo.getLatLng());
		
		// A new listener on each start, so the cycle begins again at the user's location.
		mapFragment.setShowLocationClickListener(new ShowLocationListener());
	}
	
	private class ShowLocationListener implements View.OnClickListener{
		private int type = 0; //cycles: my location, photo location, both
		
		@Override
		public void onClick(View v) {
			if(type == 0){
				mapFragment.showMyLocation();
				type = 1;
			}else if(type == 1){
				mapFragment.showLocation(photo.getLatLng());
				type = 2;
			}else if(type == 2){
				mapFragment.showBoth(photo.getLatLng());
				type = 0;
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(photoMarker != null){
			// The reference is kept after removal, so onItemChange still takes the marker path
			// while the activity is stopped.
			photoMarker.remove();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.string.title_activity_photo_map);
	}

	@Override
	public void onItemChange(int currentPosition, GeoPhotoView view) {
		selected = currentPosition;
		photo = view.getGeoPhoto();
			
		if(photoMarker != null){
			photoMarker.remove();
			photoMarker = mapFragment.addMarker(MarkerBuilder.builder(photo));
			photoMarker.setUrl(photo.getThumbUrl());
			mapFragment.showLocation(photo.getLatLng());
		}
	}
	
	
}
