package com.weldania.fi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.CalendarUtil;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GpsAddressEvent;
import com.weldania.fi.events.GpsDisabledEvent;
import com.weldania.fi.events.GpsEnabledEvent;
import com.weldania.fi.events.GpsLocationEvent;
import com.weldania.fi.events.GpsStatusChangedEvent;
import com.weldania.fi.models.GeoLocation;
import com.weldania.fi.models.HistoryLocation;
import com.weldania.fi.robospice.requests.MopsiGetAddressRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sticky service that follows the gps and network location providers. It keeps the current
 * location, its status and its address, stores each new address as a history location, and posts
 * GpsLocationEvent, GpsStatusChangedEvent and GpsAddressEvent.
 */
public class MopsiLocationService extends Service {

	public enum GpsStatusType {
		WAITING_FOR_GPS, LOCATION_UNKNOWN, GPS_LOCATION, NETWORK_LOCATION, EXPIRED_LOCATION, CORRECTED_LOCATION, DISABLED
	}

	public class MopsiLocationBinder extends Binder {
		public MopsiLocationService getService() {
			return MopsiLocationService.this;
		}
	}

	/**
	 * A fix older than this is expired. Waiting this long without any fix makes the location
	 * unknown.
	 */
	private static final long EXPIRY_TIME = 2 * 60 * 1000;

	/**
	 * A new address lookup starts at most this often, and once an address is known only after
	 * moving this many meters from where it was looked up.
	 */
	private static final long ADDRESS_INTERVAL = 10 * 1000;
	private static final double ADDRESS_DISTANCE = 50;

	private final MopsiLocationBinder binder = new MopsiLocationBinder();

	// MopsiApplication also creates this service with new, so nothing here may need a Context;
	// until onCreate it answers with an unknown location.
	private LocationManager locationManager = null;
	private GeoLocation geoLocation = new GeoLocation();
	private GpsStatusType gpsStatus = GpsStatusType.WAITING_FOR_GPS;
	private String gpsAddress = null;
	private long waitingSince = System.currentTimeMillis();

	private MopsiGetAddressRequest addressRequest = null;
	/**
	 * Tells the answer of the current lookup from that of a dropped one.
	 */
	private int addressRequestId = 0;
	private LatLng addressLatLng = null;
	private long addressRequestTime = 0;

	private Timer statusTimer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("MopsiLocationService", "Location service started");
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		waitingSince = System.currentTimeMillis();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		requestUpdates(LocationManager.GPS_PROVIDER);
		requestUpdates(LocationManager.NETWORK_PROVIDER);

		// The newest last known fix is used at once; an old one shows as expired.
		Location last = newer(lastKnownLocation(LocationManager.GPS_PROVIDER),
				lastKnownLocation(LocationManager.NETWORK_PROVIDER));
		if (last != null) {
			locationListener.onLocationChanged(last);
		} else if (!isProviderEnabled()) {
			changeStatus(GpsStatusType.DISABLED);
		}

		statusTimer = new Timer();
		statusTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 5000, 5000); // 5 seconds
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (statusTimer != null) {
			statusTimer.cancel();
			statusTimer = null;
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		stopAddressRequest();
	}

	public GeoLocation getGeoLocation() {
		return geoLocation;
	}

	public String getGpsAddress() {
		return gpsAddress;
	}

	public GpsStatusType getGpsStatus() {
		return gpsStatus;
	}

	/**
	 * Puts the user at a chosen history location until the next real fix arrives.
	 */
	public void setHistoryLocation(HistoryLocation location) {
		stopAddressRequest();

		GeoLocation corrected = new GeoLocation();
		corrected.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
		corrected.setAltitude(location.getAltitude());
		corrected.setBearing(location.getDirection());
		corrected.setTimestamp(System.currentTimeMillis());
		geoLocation = corrected;
		gpsAddress = location.getAddress();
		addressLatLng = corrected.getLatLng();

		MopsiEventManager.postEvent(new GpsLocationEvent(geoLocation));
		MopsiEventManager.postEvent(new GpsAddressEvent(gpsAddress));
		changeStatus(GpsStatusType.CORRECTED_LOCATION);
	}

	private void requestUpdates(String provider) {
		try {
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
		} catch (IllegalArgumentException e) {
			// The device has no such provider.
			Log.w("MopsiLocationService", "No location provider " + provider);
		} catch (SecurityException e) {
			Log.w("MopsiLocationService", "No permission for location provider " + provider);
		}
	}

	private Location lastKnownLocation(String provider) {
		try {
			return locationManager.getLastKnownLocation(provider);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static Location newer(Location a, Location b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		return (a.getTime() >= b.getTime()) ? a : b;
	}

	private boolean isProviderEnabled() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Posts GpsStatusChangedEvent only when the status really changes.
	 */
	private void changeStatus(GpsStatusType status) {
		if (status == GpsStatusType.WAITING_FOR_GPS && gpsStatus != GpsStatusType.WAITING_FOR_GPS) {
			waitingSince = System.currentTimeMillis();
		}
		if (gpsStatus != status) {
			gpsStatus = status;
			MopsiEventManager.postEvent(new GpsStatusChangedEvent(gpsStatus));
		}
	}

	/**
	 * Status of the kept location as if it had just arrived.
	 */
	private GpsStatusType locationStatus() {
		if (!geoLocation.isValidLatLng()) {
			return GpsStatusType.WAITING_FOR_GPS;
		} else if (CalendarUtil.isStaleBy(geoLocation.getTimestamp(), EXPIRY_TIME)) {
			return GpsStatusType.EXPIRED_LOCATION;
		} else if (LocationManager.GPS_PROVIDER.equals(geoLocation.getProvider())) {
			return GpsStatusType.GPS_LOCATION;
		} else {
			return GpsStatusType.NETWORK_LOCATION;
		}
	}

	/**
	 * The running lookup is not cancelled but its answer is ignored.
	 */
	private void stopAddressRequest() {
		addressRequestId++;
		addressRequest = null;
	}

	/**
	 * Keeps one lookup in flight, at most one per ADDRESS_INTERVAL, and none while a known address
	 * is still within ADDRESS_DISTANCE of where it was looked up.
	 */
	private void requestAddress() {
		final GeoLocation location = geoLocation;
		long now = System.currentTimeMillis();

		if ((addressRequest != null && !addressRequest.isFinished())
				|| now - addressRequestTime < ADDRESS_INTERVAL
				|| !location.isValidLatLng()) {
			return;
		}
		if (gpsAddress != null && gpsAddress.trim().length() > 0 && addressLatLng != null
				&& MapUtils.distance(addressLatLng, location.getLatLng()) < ADDRESS_DISTANCE) {
			return;
		}

		addressRequestTime = now;
		addressLatLng = location.getLatLng();
		final int requestId = ++addressRequestId;
		addressRequest = MopsiGetAddressRequest.newInstance(Utils.getLoginUser().getUserid(),
				location.getLatLng(), location.getAltitude(), location.getAccuracy(),
				location.getTimestamp() / 1000).execute(
				new MopsiGetAddressRequest.MopsiGetAddressRequestListener() {

					@Override
					public void onRequestSuccess(String address) {
						if (requestId == addressRequestId) {
							addressRequest = null;
							setAddress(address, location);
						}
					}

					@Override
					public void onRequestFail() {
						if (requestId == addressRequestId) {
							addressRequest = null;
							// The next fix may try again without moving.
							addressLatLng = null;
						}
					}
				});
	}

	/**
	 * A new address is also stored as the newest history location, replacing older rows with the
	 * same address.
	 */
	private void setAddress(String address, GeoLocation location) {
		if (address == null || address.trim().length() == 0 || address.equals(gpsAddress)) {
			return;
		}
		gpsAddress = address;

		DatabaseUtils.deleteAddress(address);
		HistoryLocation history = new HistoryLocation();
		history.setLatitude(location.getLatLng().latitude);
		history.setLongitude(location.getLatLng().longitude);
		history.setAltitude(location.getAltitude());
		history.setDirection(location.getBearing());
		history.setTimestamp(System.currentTimeMillis());
		history.setHorizonAccurary(location.getAccuracy());
		history.setAddress(address);
		history.insert();

		MopsiEventManager.postEvent(new GpsAddressEvent(gpsAddress));
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// A network fix does not replace a fresh gps fix.
			if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())
					&& gpsStatus == GpsStatusType.GPS_LOCATION) {
				return;
			}

			geoLocation = new GeoLocation(location);
			GpsStatusType status = locationStatus();

			changeStatus(status);
			MopsiEventManager.postEvent(new GpsLocationEvent(geoLocation));
			requestAddress();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				MopsiEventManager.postEvent(new GpsEnabledEvent());
			}
			if (gpsStatus == GpsStatusType.DISABLED) {
				changeStatus(locationStatus());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (LocationManager.GPS_PROVIDER.equals(provider)) {
				MopsiEventManager.postEvent(new GpsDisabledEvent());
			}
			// A chosen history location stays until a real fix comes.
			if (!isProviderEnabled() && gpsStatus != GpsStatusType.CORRECTED_LOCATION) {
				changeStatus(GpsStatusType.DISABLED);
			}
		}
	};

	/**
	 * Runs on the main thread every 5 seconds: a fresh fix that got old becomes expired, and
	 * waiting too long makes the location unknown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((gpsStatus == GpsStatusType.GPS_LOCATION || gpsStatus == GpsStatusType.NETWORK_LOCATION)
					&& CalendarUtil.isStaleBy(geoLocation.getTimestamp(), EXPIRY_TIME)) {
				changeStatus(GpsStatusType.EXPIRED_LOCATION);
			} else if (gpsStatus == GpsStatusType.WAITING_FOR_GPS
					&& CalendarUtil.isStaleBy(waitingSince, EXPIRY_TIME)) {
				changeStatus(GpsStatusType.LOCATION_UNKNOWN);
			}
		}
	};
}
