/*
 * Shows a user's photos as swipeable pages with a "current/total" page label. The user id and
 * photo count come from intent extras and build the page adapter, which reports page changes back
 * through onItemChange while the activity is started.
 */
package com.weldania.fi.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.weldania.fi.MopsiActivity;
import com.weldania.fi.adapter.GeoPhotoPageAdapter;
import com.weldania.fi.lib.R;

public class PhotoGalleryActivity extends MopsiActivity implements GeoPhotoPageAdapter.OnItemChangeListener{
	
	/**
	 * user id key
	 */
	public final static String USERID = "com.weldania.fi.photogallery.userid";
	/**
	 * image count key
	 */
	public final static String COUNT = "com.weldania.fi.photogallery.count";
	
	private ViewPager viewPager;
	private GeoPhotoPageAdapter pagerAdapter = null;
	
	private int userid;
	private int count;
	
	private TextView pageNumber;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);
		
		Bundle extras = getIntent().getExtras();
		
		// Needs extras; a missing key reads as 0.
		userid = extras.getInt(USERID);
		count = extras.getInt(COUNT);
		pagerAdapter = new GeoPhotoPageAdapter(this, userid, count);
		
		viewPager = (ViewPager) findViewById(R.id.viewer);
       
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        
        pageNumber = (TextView) findViewById(R.id.pagenumber);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is attached in onStart and detached in onStop.
		pagerAdapter.setOnItemChangeListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		pagerAdapter.setOnItemChangeListener(null);
	}
	

	@Override
	public void onItemChange(int currentPosition) {
		if(count == 0)
			pageNumber.setText("0/0");
		else
			pageNumber.setText((currentPosition+1)+"/"+count);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.string.title_activity_photo_gallery);
	}
}
