/*
 * Screen that starts and stops route tracking through the application's tracking service and shows
 * the current route's duration, distance and speed next to a map fragment. The start button's
 * label and background reflect both the tracking state and the GPS status; they are set from the
 * service on resume and refreshed by the onEvent handlers for tracking points, start, end,
 * publishing and GPS changes. Stopping passes true or false to stopTracking depending on the
 * share-routes setting, which either decides directly or opens a publish dialog.
 */
package com.weldania.fi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiFragmentActivity;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.UIUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GpsStatusChangedEvent;
import com.weldania.fi.events.RoutePublishedSuccessEvent;
import com.weldania.fi.events.TrackingEndEvent;
import com.weldania.fi.events.TrackingPointEvent;
import com.weldania.fi.events.TrackingStartedEvent;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.lib.R;
import com.weldania.fi.service.MopsiLocationService;

/**
 * Tracking user's route movement :)
 */
public class TrackingActivity extends MopsiFragmentActivity {

    private Button startButton;
    private TextView timeText;
    private TextView distanceText;
    private MopsiCustomMapFragment mapFragment;
    private TextView speedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);

        mapFragment = (MopsiCustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        startButton = (Button) findViewById(R.id.start);
        // Initial background only; updateTrackingButton in onResume overwrites it with the
        // state-specific one.
        startButton.setBackgroundResource(R.drawable.tracking_button_default);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check login
                if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
                    Utils.showToast(R.string.login_first);
                    return;
                }

                if (!MopsiApplication.getTrackingService().isTracking()) {
                    // Start tracking service
                    MopsiApplication.getTrackingService().startTracking();
                    // update button
                    updateTrackingButton();
                    // update map
                    mapFragment.setTracking(true);
                } else {
                    // ASK_ALWAYS defers the choice to the dialog, where only onYes publishes; NO
                    // stops without publishing; any other mode stops and publishes.
                    if (Settings.shareRoutesMode() == Settings.SHAREMODE.ASK_ALWAYS) {
                        UIUtils.showPublishDialog(TrackingActivity.this,
                                new UIUtils.PublishDialogListener() {
                                    @Override
                                    public void onCancel() {
                                        MopsiApplication.getTrackingService().stopTracking(false);
                                    }

                                    @Override
                                    public void onYes() {
                                        MopsiApplication.getTrackingService().stopTracking(true);
                                    }

                                    @Override
                                    public void onNo() {
                                        MopsiApplication.getTrackingService().stopTracking(false);
                                    }
                                });
                    } else if (Settings.shareRoutesMode() == Settings.SHAREMODE.NO) {
                        MopsiApplication.getTrackingService().stopTracking(false);
                    } else {
                        MopsiApplication.getTrackingService().stopTracking(true);
                    }
                    // updateTrackingButton reads isTracking, so the label shows whatever state the
                    // service reports right after the stop call or dialog call.
                    updateTrackingButton();
                    // update map
                    mapFragment.setTracking(false);
                }
            }
        });

        timeText = (TextView) findViewById(R.id.time);
        distanceText = (TextView) findViewById(R.id.distance);
        speedText = (TextView) findViewById(R.id.speed);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the map fragment's GPS label hidden on this screen.
        mapFragment.setHiddenGPSLabel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Button, statistics and the map's tracking flag are re-synced with the service each time
        // the screen returns.
        updateTrackingButton();
        updateTrackingStatus();
        mapFragment.showMyLocation(false);
        if (MopsiApplication.getTrackingService().isTracking())
            mapFragment.setTracking(true);
        else
            mapFragment.setTracking(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every new tracking point refreshes both the statistics and the button, since GPS status may
     * have changed with it.
     */
    public void onEvent(TrackingPointEvent point) {
        updateTrackingStatus();
        updateTrackingButton();
    }

    private void updateTrackingStatus() {
        // With no current route the texts are left as they are, keeping any earlier values.
        if (MopsiApplication.getTrackingService().getCurrentRoute() != null) {
            timeText.setText(FormatUtils.formatDiffTracking(MopsiApplication.getTrackingService()
                    .getCurrentRoute().getDuration()));
            distanceText.setText(FormatUtils.formatDistance(MopsiApplication.getTrackingService()
                    .getCurrentRoute().getDistance()));
            speedText.setText(FormatUtils.formatSpeedMs(MopsiApplication.getTrackingService()
                    .getCurrentRoute().getSpeed()));
        }
    }

    private void updateTrackingButton() {
        if (MopsiApplication.getTrackingService().isTracking()) {
            // Four GPS states count as not ready: unknown, waiting, disabled and expired location.
            // These show the waiting label with the stopped background; any other state shows the
            // stop label.
            if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.LOCATION_UNKNOWN
                    || Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.WAITING_FOR_GPS
                    || Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.DISABLED
                    || Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.EXPIRED_LOCATION) {
                // waiting for GPS
                startButton.setText(R.string.waiting_for_gps);
                startButton.setBackgroundResource(R.drawable.tracking_button_stopped);
            } else {
                startButton.setText(R.string.tracking_stop_button);
                startButton.setBackgroundResource(R.drawable.tracking_button_started);
            }
        } else {
            startButton.setText(R.string.tracking_start_button);
            startButton.setBackgroundResource(R.drawable.tracking_button_stopped);
        }
    }

    /**
     * Sets the stop label without checking GPS, so the waiting label appears only on the next
     * point or GPS status event.
     */
    public void onEvent(TrackingStartedEvent event) {
        startButton.setText(R.string.tracking_stop_button);
        startButton.setBackgroundResource(R.drawable.tracking_button_started);
    }

    public void onEvent(TrackingEndEvent event) {
        startButton.setText(R.string.tracking_start_button);
        startButton.setBackgroundResource(R.drawable.tracking_button_stopped);
    }

    /**
     * Only the background changes; the label keeps its current text.
     */
    public void onEvent(RoutePublishedSuccessEvent event) {
        startButton.setBackgroundResource(R.drawable.tracking_button_facebook_uploaded);
    }

    public void onEvent(GpsStatusChangedEvent event) {
        updateTrackingButton();
    }
}
