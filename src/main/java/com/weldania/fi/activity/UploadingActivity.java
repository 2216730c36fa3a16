/*
 * Screen for buffered uploads, switching between a ViewPager of pending photos and a map fragment
 * drawing the buffered tracking route in red. The photo button shows the pager and hides the map,
 * the route button does the reverse, and whether the map is hidden decides what delete-all clears.
 * timestamp holds the photo currently shown, set through change(), and is used to delete that
 * photo and to drop its page when its upload succeeds. The route polyline is created on resume
 * from tracking points stored in the database for the logged-in user and removed on pause.
 */
package com.weldania.fi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.adapter.UploadingItemPageAdapter;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.UIUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.events.PhotoUploadingSuccessEvent;
import com.weldania.fi.events.TrackingPointEvent;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.TrackingPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploading list photos and routes
 */
public class UploadingActivity extends MopsiFragmentActivity implements UploadingItemPageAdapter.ChangePageListener {

    private ViewPager uploadingListView;
    private NetworkImageButton uploadButton;
    private NetworkImageButton deleteButton;
    private NetworkImageButton uploadAllButton;
    private NetworkImageButton deleteAllButton;
    private NetworkImageButton photoButton;
    private NetworkImageButton routeButton;
    private TextView infoTextView;
    private MopsiCustomMapFragment mapFragment;
    private Polyline polyline = null;
    /**
     * Timestamp of the photo on the current page; -1 until change is first called.
     */
    private long timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploading);

        timestamp = -1;

        // Uploading list
        uploadingListView = (ViewPager) findViewById(R.id.viewer);
        // The adapter receives this activity, which implements its ChangePageListener.
        uploadingListView.setAdapter(new UploadingItemPageAdapter(this));

        // button 1 photos
        uploadButton = (NetworkImageButton) findViewById(R.id.upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start uploading
                MopsiApplication.getUploadPhotoService().startingUploading();
            }
        });

        deleteButton = (NetworkImageButton) findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete current photo
                MopsiApplication.getUploadPhotoService().deleteOne(timestamp);
                uploadingListView.removeViewAt(0);
                // update status
                updateButtonStatus();
            }
        });

        uploadAllButton = (NetworkImageButton) findViewById(R.id.sendAll);
        uploadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start uploading all photos
                MopsiApplication.getUploadPhotoService().startingUploading();
                // start uploading all routes
                MopsiApplication.getTrackingService().startUploader();
            }
        });

        deleteAllButton = (NetworkImageButton) findViewById(R.id.deleteAll);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showYesOrNoDialog(UploadingActivity.this, new UIUtils.YesOrNoListener() {

                    @Override
                    public void onYes() {
                        // Event for photos
                        if (mapFragment.isHidden()) {
                            // delete all photos
                            MopsiApplication.getUploadPhotoService().deleteAll();
                            if (uploadingListView.getChildAt(0) != null)
                                uploadingListView.removeViewAt(0);
                            // update buttons
                            updateButtonStatus();
                        } else {
                            // Event for route/tracking
                            DatabaseUtils.deleteTrackingPoints(Utils.getLoginUser().getUserid());
                            DatabaseUtils.deleteTrackingFlag(Utils.getLoginUser().getUserid());
                            updateRoute();
                        }
                    }

                    @Override
                    public void onNo() {

                    }

                }, R.string.are_you_sure_to_delete_all);

            }
        });

        infoTextView = (TextView) findViewById(R.id.info);
        mapFragment = (MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        photoButton = (NetworkImageButton) findViewById(R.id.photo);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only when the pager is not already visible; it shows the pager and hides
                // the map in one fragment transaction.
                if (uploadingListView.getVisibility() != View.VISIBLE) {
                    uploadingListView.setVisibility(View.VISIBLE);

                    // show list photos
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.hide(mapFragment);
                    fragmentTransaction.commit();

                    // update status of buttons
                    updateButtonStatus();
                }

            }
        });

        routeButton = (NetworkImageButton) findViewById(R.id.route);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (uploadingListView.getVisibility() == View.VISIBLE) {
                    uploadingListView.setVisibility(View.GONE);

                    // show route
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.show(mapFragment);
                    fragmentTransaction.commit();

                    // Single upload and delete act on the photo page, so they are hidden in route
                    // view; upload-all and delete-all stay.
                    deleteButton.setVisibility(View.INVISIBLE);
                    uploadButton.setVisibility(View.INVISIBLE);

                    // update route
                    updateRoute();
                }

            }
        });

        // Hide mapFragment on create
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Hiding the map at start makes isHidden report photo view until the route button is used.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(mapFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(R.string.title_activity_uploading);
        updateButtonStatus();
        updateRoute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the line from the map; resume adds it anew.
        if (polyline != null) polyline.remove();
        polyline = null;
    }

    public void onEvent(PhotoUploadingSuccessEvent event) {
        updateButtonStatus();
        // When the uploaded photo is the one on screen, the pager's first child view is dropped.
        if (event.getPhoto() == timestamp)
            uploadingListView.removeViewAt(0);
    }

    public void onEvent(TrackingPointEvent event) {
        updateRoute();
    }

    @Override
    public void change(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Hide/show buttons
     */
    private void updateButtonStatus() {
        // With zero buffered photos upload and delete are hidden; upload-all is only made visible
        // here and never hidden.
        if (MopsiApplication.getUploadPhotoService().getUploadingList().size() == 0) {
            uploadButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            uploadAllButton.setVisibility(View.VISIBLE);
        }

        // The info text uses the plural form for the current count of buffered photos.
        infoTextView.setText(ResourceUtils.getPlurals(R.plurals.buffer_photo, MopsiApplication
                .getUploadPhotoService().getUploadingList().size()));
        uploadingListView.getAdapter().notifyDataSetChanged();
        uploadingListView.refreshDrawableState();
    }

    /**
     * Update tracking route on the map
     */
    private void updateRoute() {
        // change text
        List<LatLng> points = getPoints();
        // The map's address text shows the pluralized count of stored points.
        mapFragment.setAddressText(ResourceUtils
                .getPlurals(R.plurals.buffer_point, points.size()));

        // set options
        PolylineOptions options = new PolylineOptions().addAll(points).color(Color.RED);

        // draw line
        if (polyline == null) polyline = mapFragment.getMap().addPolyline(options);
        if (polyline != null) polyline.setPoints(points);
    }

    /**
     * Converts the logged-in user's stored tracking points to map coordinates in the order the
     * database returns them.
     */
    private List<LatLng> getPoints() {
        List<LatLng> latLngs = new ArrayList<LatLng>();
        List<TrackingPoint> points = DatabaseUtils
                .getTrackingPoints(Utils.getLoginUser().getUserid());
        for (TrackingPoint location : points) {
            latLngs.add(location.getLatLng());
        }
        return latLngs;
    }
}
