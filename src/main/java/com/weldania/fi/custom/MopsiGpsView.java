/*
 * Shows the device's location status as a banner with an address or coordinate line, an accuracy
 * line and a GPS or cell icon. Everything is drawn by updateViewStatus, which reads the global GPS
 * status, address and location from Utils. It runs at construction, on each attach to a window and
 * on each address, location or status event. Text is chosen first and colors and visibility
 * second, so the status switch alone decides which lines and icons show.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GpsAddressEvent;
import com.weldania.fi.events.GpsLocationEvent;
import com.weldania.fi.events.GpsStatusChangedEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.service.MopsiLocationService;

public class MopsiGpsView extends RelativeLayout {

    private ImageView gpsStatus;
    private TextView accuracyTextView;
    private TextView addressTextView;

    public MopsiGpsView(Context context) {
        super(context);
        init(context);
    }

    public MopsiGpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mopsi_gps_view, this);

        this.gpsStatus = (ImageView) findViewById(R.id.gps);
        this.accuracyTextView = (TextView) findViewById(R.id.accuracy);
        this.addressTextView = (TextView) findViewById(R.id.address);

        // The initial draw happens here, so the view shows the current status even before it is
        // attached or any event arrives.
        updateViewStatus();
    }

    // Registered for GPS events only while in a window, so the view follows location and status
    // changes while shown and is let go with its screen.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MopsiEventManager.register(this);
        // Redrawn on attach to catch status changes that happened while the view was detached and
        // not registered.
        updateViewStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MopsiEventManager.unregister(this);
    }

    private void updateColors() {
        // background color
        switch (Utils.getGpsStatus()) {
            // WAITING_FOR_GPS, LOCATION_UNKNOWN and DISABLED share one look: the unknown
            // background with the accuracy line and icon hidden.
            case WAITING_FOR_GPS:
                setBackgroundResource(R.drawable.location_unknown);
                addressTextView.setTextColor(ResourceUtils.getColor(R.color.location_unknown_text_color));
                accuracyTextView.setVisibility(View.GONE);
                gpsStatus.setVisibility(View.GONE);
                break;
            case LOCATION_UNKNOWN:
                setBackgroundResource(R.drawable.location_unknown);
                addressTextView.setTextColor(ResourceUtils.getColor(R.color.location_unknown_text_color));
                accuracyTextView.setVisibility(View.GONE);
                gpsStatus.setVisibility(View.GONE);
                break;
            case GPS_LOCATION:
                setBackgroundResource(R.drawable.gps_location);
                addressTextView.setTextColor(ResourceUtils.getColor(R.color.gps_location_text_color));
                accuracyTextView.setTextColor(ResourceUtils.getColor(R.color.gps_location_text_color));
                accuracyTextView.setVisibility(View.VISIBLE);
                gpsStatus.setVisibility(View.VISIBLE);
                gpsStatus.setImageResource(R.drawable.gps);

                break;
            case NETWORK_LOCATION:
                setBackgroundResource(R.drawable.network_location);
                addressTextView.setTextColor(ResourceUtils.getColor(R.color.network_location_text_color));
                accuracyTextView.setTextColor(ResourceUtils.getColor(R.color.network_location_text_color));
                accuracyTextView.setVisibility(View.VISIBLE);
                gpsStatus.setVisibility(View.VISIBLE);
                gpsStatus.setImageResource(R.drawable.cell);
                break;
            // An expired location keeps the GPS icon and accuracy line but uses its own background
            // and text color.
            case EXPIRED_LOCATION:
                setBackgroundResource(R.drawable.expired_location);
                addressTextView.setTextColor(ResourceUtils.getColor(R.color.expired_location_text_color));
                accuracyTextView.setTextColor(ResourceUtils.getColor(R.color.expired_location_text_color));
                gpsStatus.setVisibility(View.VISIBLE);
                accuracyTextView.setVisibility(View.VISIBLE);
                gpsStatus.setImageResource(R.drawable.gps);
                break;
            case DISABLED:
                setBackgroundResource(R.drawable.location_unknown);
                addressTextView.setTextColor(ResourceUtils.getColor(R.color.location_unknown_text_color));
                accuracyTextView.setVisibility(View.GONE);
                gpsStatus.setVisibility(View.GONE);
                break;
        }
    }

    public void updateViewStatus() {
        // UI for location

        if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.LOCATION_UNKNOWN) {
            addressTextView.setText(R.string.location_is_unknown);
        } else if (Utils.getGpsStatus() == MopsiLocationService.GpsStatusType.WAITING_FOR_GPS) {
            addressTextView.setText(R.string.waiting_for_gps);
        } else {
            // address
            if (Utils.isAddressUpdated()) {
                addressTextView.setText(String.format(
                        ResourceUtils.getString(R.string.my_location_with_address),
                        Utils.getCurrentAddress()));
            } else {
                LatLng location = Utils.getCurrentLocation().getLatLng();
                addressTextView.setText(String.format(
                        ResourceUtils.getString(R.string.my_location_without_address), location.latitude,
                        location.longitude));
            }
        }

        // Colors are applied after the text and decide whether the accuracy line and icon are
        // visible for this status.
        updateColors();

        // accuracy
        accuracyTextView.setText(FormatUtils.formatAccuracy(Utils.getCurrentLocation().getAccuracy()));

    }

    /**
     * All three event handlers run the same full redraw, so an address, location or status change
     * each refreshes text, colors and accuracy together.
     */
    public void onEvent(GpsAddressEvent event) {
        updateViewStatus();
    }

    public void onEvent(GpsLocationEvent event) {
        updateViewStatus();
    }

    public void onEvent(GpsStatusChangedEvent event) {
        updateViewStatus();
    }
}
