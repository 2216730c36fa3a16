/*
 * Records the user's route and uploads stored tracking data in the background. startTracking
 * writes a start flag, creates a GeoRoute and starts a one-second timer whose ticks reach a
 * Handler; that Handler extends the route and, every few ticks, samples the current location into
 * a TrackingPoint saved in the database. stopTracking writes a stop flag and halts the timer, and
 * it must follow startTracking because it uses currentRoute. A separate one-second uploader timer
 * reads pending points and flags from the database, sends at most one request at a time, and stops
 * itself once tracking is off and nothing is pending.
 */
package com.weldania.fi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.weldania.fi.Constants;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.LoginSuccessPostEvent;
import com.weldania.fi.events.LogoutEvent;
import com.weldania.fi.events.NetworkDisabledEvent;
import com.weldania.fi.events.NetworkEnabledEvent;
import com.weldania.fi.events.OnLineModeChangedEvent;
import com.weldania.fi.events.RegisterSuccessPostEvent;
import com.weldania.fi.events.TrackingEndEvent;
import com.weldania.fi.events.TrackingPointEvent;
import com.weldania.fi.events.TrackingStartedEvent;
import com.weldania.fi.models.GeoLocation;
import com.weldania.fi.models.GeoRoute;
import com.weldania.fi.models.TrackingFlag;
import com.weldania.fi.models.TrackingPoint;
import com.weldania.fi.robospice.requests.MopsiUploadTrackingPointsFlagsRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.util.temp.Ln;

public class MopsiTrackingService extends Service {

	private boolean isTracking = false;
	private MopsiTrackingServiceBinder trackingServiceBinder = new MopsiTrackingServiceBinder();

	/**
	 * Created with no Looper argument, so handleMessage runs on the thread that creates the
	 * service; the timer thread only sends it messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uploaderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Pending data is reread from the database on every tick.
			List<TrackingPoint> points = DatabaseUtils.getTrackingPoints(Utils.getLoginUser().getUserid());
			List<TrackingFlag> flags = DatabaseUtils.getTrackingFlag(Utils.getLoginUser().getUserid());
			// Points go first, and uploading is cleared only when a request ends, so a flag
			// pending at the same time waits for a later tick. Example: with 5 points and 2 flags
			// pending, this tick sends all 5 points in one request, and after it finishes a later
			// tick sends only the first flag.
			if (!uploading && points.size() > 0) {
				uploading = true;
				uploadRequest = MopsiUploadTrackingPointsFlagsRequest.newInstance(Utils.getLoginUser().getUserid(), points, true).execute(
						new MopsiUploadTrackingPointsFlagsRequest.MopsiTrackingUploadRequestListener() {

							@Override
							public void onSuccess() {
								uploadRequest = null;
								uploading = false;
							}

							@Override
							public void onFailed() {
								uploadRequest = null;
								uploading = false;
							}
						});
			}

			if (!uploading && flags.size() > 0) {
				uploading = true;
				uploadRequest = MopsiUploadTrackingPointsFlagsRequest.newInstance(flags.get(0), true).execute(
						new MopsiUploadTrackingPointsFlagsRequest.MopsiTrackingUploadRequestListener() {

							@Override
							public void onSuccess() {
								uploadRequest = null;
								uploading = false;
							}

							@Override
							public void onFailed() {
								uploadRequest = null;
								uploading = false;
							}
						});
			}

			// The uploader stops itself only when no route is being recorded and the database
			// holds no points or flags; startUploader restarts it.
			if (!isTracking && points.size() == 0 && flags.size() == 0) {
				cancelUploader();
			}
		}
	};

	public void onEvent(LoginSuccessPostEvent event) {
		if (Settings.isOnlineMode()) {
			startUploader();
		}
	}

	public void onEvent(RegisterSuccessPostEvent event) {
		if (Settings.isOnlineMode()) {
			startUploader();
		}
	}

	public void onEvent(NetworkEnabledEvent event) {
		if (Settings.isOnlineMode()) {
			startUploader();
		}
	}

	/**
	 * Like the photo service, the uploader is stopped when the event reports offline and started
	 * when it does not.
	 */
	public void onEvent(OnLineModeChangedEvent event) {
		if (event.isOffline()) {
			cancelUploader();
		} else {
			startUploader();
		}
	}

	public void onEvent(NetworkDisabledEvent event) {
		cancelUploader();
	}

	/**
	 * Drops the current route and stops uploading.
	 */
	public void onEvent(LogoutEvent event) {
		currentRoute = null;
		cancelUploader();
	}

	private Timer uploaderTimer = null;
	private boolean uploading = false;
	private MopsiUploadTrackingPointsFlagsRequest uploadRequest = null;

	public void startUploader() {
		if (Utils.getLoginUser().getUserid() == Constants.USER_NOT_LOGGED) {
			return;
		}
		// Any earlier timer is cancelled first, so repeated start events never leave two uploader
		// timers firing.
		if (uploaderTimer != null) {
			uploaderTimer.cancel();
			uploaderTimer = null;
		}

		uploaderTimer = new Timer();
		// Fires immediately and then every 1000 ms.
		uploaderTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				uploaderHandler.sendEmptyMessage(0);
			}
		}, 0, 1000); // 1 second
	}

	private void cancelUploader() {
		if (uploaderTimer != null) {
			uploaderTimer.cancel();
			uploaderTimer = null;
		}
		if (uploadRequest != null && !uploadRequest.isFinished()) {
			uploadRequest.cancel();
		}
		// Resetting the flag lets a restarted uploader send again even if the cancelled request
		// never reports back.
		uploading = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MopsiEventManager.register(this);
		if (Settings.isOnlineMode()) {
			startUploader();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelUploader();
		if (sheduleTimer != null) {
			sheduleTimer.cancel();
			sheduleTimer = null;
		}
		MopsiEventManager.unregister(this);
	}

	private GeoRoute currentRoute;

	public void startTracking() {
		isTracking = true;
		long timestamp = System.currentTimeMillis();

		TrackingFlag startFlag = new TrackingFlag();
		startFlag.setUserid(Utils.getLoginUser().getUserid());
		// Flag times are in seconds while route times stay in milliseconds; for example 12,345,678
		// ms gives a start time of 12,345 s.
		startFlag.setStarttime(timestamp / 1000);
		startFlag.setFlag("start");
		startFlag.setPublish("false");
		startFlag.insert();

		currentRoute = new GeoRoute();
		currentRoute.setStartTime(timestamp);
		currentRoute.setUserid(Utils.getLoginUser().getUserid());

		// The timer is created only when absent, so a second startTracking does not double the
		// sampling rate, though it still writes a new start flag and replaces the route.
		if (sheduleTimer == null) {
			sheduleTimer = new Timer();
			sheduleTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 0, 1000); // 1 second

		}

		if (Settings.isOnlineMode()) {
			startUploader();
		}
		
		Ln.d("Tracking started");

		MopsiEventManager.postEvent(new TrackingStartedEvent());
	}

	public void stopTracking(boolean publish) {
		long timestamp = System.currentTimeMillis();
		// The end time is set even when not tracking, so currentRoute must be non-null here.
		currentRoute.setEndTime(timestamp);

		if (isTracking) {
			sheduleTimer.cancel();
			sheduleTimer = null;
			// Removing queued tick messages keeps a tick already sent by the timer from sampling
			// after the stop.
			handler.removeMessages(0);

			TrackingFlag stopFlag = new TrackingFlag();
			stopFlag.setUserid(Utils.getLoginUser().getUserid());
			stopFlag.setEndtime(timestamp / 1000);
			stopFlag.setFlag("stop");
			if (publish) {
				stopFlag.setPublish("true");
			} else {
				stopFlag.setPublish("false");
			}

			stopFlag.insert();
			
			Ln.d("Tracking stopped");
			isTracking = false;
			MopsiEventManager.postEvent(new TrackingEndEvent());

		}

	}

	private int step = 0;
	private Timer sheduleTimer = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			currentRoute.setEndTime(System.currentTimeMillis());
			// The delay setting is parsed on every tick; a non-numeric value throws
			// NumberFormatException.
			int delay = Integer.parseInt(Settings.trackingDelay());
			boolean newPoint = false;
			// step counts skipped ticks, so a point is sampled every delay+1 seconds. Example:
			// with delay 5, ticks one to five raise step from 0 to 5 and the sixth samples and
			// resets it, giving a point every six seconds; delay 0 samples on each tick.
			if (step < delay) {
				step++;
			} else {
				GeoLocation location = Utils.getCurrentLocation();
				TrackingPoint point = new TrackingPoint();
				point.setLongitude(location.getLatLng().longitude);
				point.setUserid(Utils.getLoginUser().getUserid());
				point.setLatitude(location.getLatLng().latitude);
				point.setAltitude(location.getAltitude());
				point.setAccuracy(location.getAccuracy());
				point.setStarttime(location.getTimestamp());
				// Only points the route accepts are stored in the database.
				newPoint = currentRoute.addTrackingPoint(point);
				if (newPoint) {
					point.insert();
				}
				step = 0;
			}

			// Posted on every tick, with newPoint telling listeners whether a point was added.
			MopsiEventManager.postEvent(new TrackingPointEvent(newPoint));
		}
	};

	public GeoRoute getCurrentRoute() {
		return currentRoute;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return trackingServiceBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("UserFriends  ", "User Friends Service started");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public boolean isTracking() {
		return isTracking;
	}

	public class MopsiTrackingServiceBinder extends Binder {
		public MopsiTrackingService getService() {
			return MopsiTrackingService.this;
		}
	}

}
