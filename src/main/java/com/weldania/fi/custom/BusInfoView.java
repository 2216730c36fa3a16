/*
 * Shows one bus line as a list row: its destination, the nearest station's name, address and
 * distance from the current location, and up to three departure times. setBus fills every field
 * and keeps the station position, which the GPS location handler later uses to recompute only the
 * distance text.
 */
package com.weldania.fi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GpsLocationEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.BusLine;

public class BusInfoView extends RelativeLayout {
	private TextView lineTextView;
	private TextView descriptionTextView;
	private TextView stationNameTextView;
	private TextView addressNameTextView;
	private TextView distanceTextView;
	private TextView time1TextView;
	private TextView time2TextView;
	private TextView time3TextView;
	private BusLine line;
	/**
	 * Position of the nearest station from the last setBus; the location handler measures from
	 * here.
	 */
	private LatLng latLng;

	public BusInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BusInfoView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bus_service_item, this);
		lineTextView = (TextView) findViewById(R.id.line);
		descriptionTextView = (TextView) findViewById(R.id.description);
		stationNameTextView = (TextView) findViewById(R.id.stationName);
		addressNameTextView = (TextView) findViewById(R.id.addressName);
		distanceTextView = (TextView) findViewById(R.id.distance);
		time1TextView = (TextView) findViewById(R.id.time1);
		time2TextView = (TextView) findViewById(R.id.time2);
		time3TextView = (TextView) findViewById(R.id.time3);
	}

	public void setBus(BusLine busLine) {
		line = busLine;
		lineTextView.setText(line.getLine());
		descriptionTextView.setText(line.getDestination());

		// Distance is taken from the current location at bind time and later refreshed by onEvent.
		double distance = MapUtils.distance(Utils.getCurrentLocation().getLatLng(), busLine.getNearestStation()
				.getLatLng());
		latLng = busLine.getNearestStation().getLatLng();
		stationNameTextView.setText(busLine.getNearestStation().getName());
		distanceTextView.setText(FormatUtils.formatDistance(distance));
		addressNameTextView.setText(busLine.getNearestStation().getAddress());

		// departure times are "HHMM" strings
		String time1 = line.getDepartureTime().get(0);
		// The first departure must exist and every shown time needs at least four characters, or
		// get and subSequence throw. Example: "0915" becomes "09:15".
		time1TextView.setText(String.format("%s:%s", time1.subSequence(0, 2), time1.subSequence(2, 4)));
		// A missing second or third time is hidden with INVISIBLE rather than GONE, so its slot
		// keeps its space in the layout.
		if (line.getDepartureTime().size()>=2){
			time2TextView.setVisibility(View.VISIBLE);
			String time2 = line.getDepartureTime().get(1);
			time2TextView.setText(String.format("%s:%s", time2.subSequence(0, 2), time2.subSequence(2, 4)));
		}
		else{
			time2TextView.setVisibility(View.INVISIBLE);
		}
		if (line.getDepartureTime().size()>=3){
			time3TextView.setVisibility(View.VISIBLE);
			String time3 = line.getDepartureTime().get(2);
			time3TextView.setText(String.format("%s:%s", time3.subSequence(0, 2), time3.subSequence(2, 4)));
		}
		else{
			time3TextView.setVisibility(View.INVISIBLE);
		}
	}

	public void onEvent(GpsLocationEvent event) {
		// Requires setBus to have run first so latLng holds the station position.
		double distance = MapUtils.distance(Utils.getCurrentLocation().getLatLng(), latLng);
		distanceTextView.setText(FormatUtils.formatDistance(distance));
	}

	public BusLine getLine(){
		return line;
	}
}
