/*
 * The process-wide Application. On creation it starts and binds the location and tracking services
 * (plus the friend and photo upload services in the Mopsi variant), opens the ORMAN SQLite
 * database with the entity set for the current variant, and turns connectivity broadcasts into bus
 * events. It also starts one shared SpiceManager. The static getters hand out service instances
 * that begin as plain objects built at class load, are replaced by the bound instances when each
 * connection reports in, and become null on disconnect. exit() unbinds and stops those services,
 * leaves the bus, stops the SpiceManager and resets the user manager. The application also
 * subscribes to the bus itself to show toasts for network, location and new-message events.
 */
package com.weldania.fi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.ApplicationExitEvent;
import com.weldania.fi.events.GetMessageSuccessEvent;
import com.weldania.fi.events.LocationIsUnknownEvent;
import com.weldania.fi.events.NetworkDisabledEvent;
import com.weldania.fi.events.NetworkEnabledEvent;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.CameraPhoto;
import com.weldania.fi.models.HistoryDescription;
import com.weldania.fi.models.HistoryLocation;
import com.weldania.fi.models.HistorySearch;
import com.weldania.fi.models.Message;
import com.weldania.fi.models.MopsiGameGoalModel;
import com.weldania.fi.models.TrackingFlag;
import com.weldania.fi.models.TrackingPoint;
import com.weldania.fi.service.MopsiFriendService;
import com.weldania.fi.service.MopsiFriendService.UserFriendsListBinder;
import com.weldania.fi.service.MopsiLocationService;
import com.weldania.fi.service.MopsiLocationService.MopsiLocationBinder;
import com.weldania.fi.service.MopsiMessageManager;
import com.weldania.fi.service.MopsiPhotoUploadService;
import com.weldania.fi.service.MopsiPhotoUploadService.MopsiPhotoUploadBinder;
import com.weldania.fi.service.MopsiSpiceService;
import com.weldania.fi.service.MopsiTrackingService;
import com.weldania.fi.service.MopsiTrackingService.MopsiTrackingServiceBinder;
import com.weldania.fi.service.MopsiUserManager;
import com.octo.android.robospice.SpiceManager;

import org.orman.dbms.Database;
import org.orman.dbms.sqliteandroid.SQLiteAndroid;
import org.orman.mapper.MappingSession;

import java.util.List;

public class MopsiApplication extends Application {

	// class SystemReceiver is to detect the state of network in device
	public class SystemReceiver extends BroadcastReceiver {
		/**
		 * Only CONNECTIVITY_ACTION is handled. When EXTRA_NO_CONNECTIVITY is true,
		 * NetworkDisabledEvent is posted; otherwise NetworkEnabledEvent is posted, including when
		 * the extra is absent, because the default is false.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// If it is true, network is DISABLED
				boolean isNetworkDown = intent.getExtras().getBoolean(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (isNetworkDown) {
					MopsiEventManager.postEvent(new NetworkDisabledEvent());
				} else {
					MopsiEventManager.postEvent(new NetworkEnabledEvent());
				}
			}
		}
	}

	/**
	 * Assigned in onCreate, so getContext and getApplication return null until the Application has
	 * been created.
	 */
	private static MopsiApplication context;
    /**
     * One flag for all activities: MopsiActivity and MopsiFragmentActivity set it in onResume and
     * clear it in onPause. It is therefore true only while one of them is in the foreground.
     */
    private static boolean activityVisible;
    /**
     * The version name is filled on first use by getAppVersion and then reused.
     */
    private static String appVersion;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

	/**
	 * A single SpiceManager for the whole app. It is started at the end of onCreate and stopped in
	 * exit.
	 */
	private static SpiceManager activitySpiceManager = new SpiceManager(
			MopsiSpiceService.class);

	/**
	 * These instances are created with new, not by the system. Until the matching
	 * ServiceConnection fires, the getters return them; after that they return the bound service,
	 * and after a disconnect they return null.
	 */
	private static MopsiLocationService locationService = new MopsiLocationService();
	private static MopsiFriendService friendService = new MopsiFriendService();
	private static MopsiPhotoUploadService uploadPhotoService = new MopsiPhotoUploadService();
	private static MopsiTrackingService trackingService = new MopsiTrackingService();
	/**
	 * Set to true by exit and reset to false in each onCreate; isExited reports it.
	 */
	private static boolean exited = false;

	public static SpiceManager getActivitySpiceManager() {
		return activitySpiceManager;
	}

	public static MopsiLocationService getLocationService() {
		return locationService;
	}

	public static MopsiFriendService getFriendService() {
		return friendService;
	}

	public static MopsiTrackingService getTrackingService() {
		return trackingService;
	}

	public static String getAppVersion(Context context) {
        // The package lookup runs only once. If the name is not found, "unknown" is cached as
        // well, so the lookup is not retried.
        if (appVersion == null) {
            String packageName = context.getPackageName();
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "unknown";
            }
        }
        return appVersion;
    }

	@Override
	public void onCreate() {
		super.onCreate();

		exited = false;

		context = this; // Keep the reference to Application Context

		startAndBindServices();

		// start monitoring the network state.
		MopsiEventManager.register(this);

		// Turns off HTTP keep-alive for URL connections process-wide.
		System.setProperty("http.keepAlive", "false");

		// initialize database using ORMAN
		if (!MappingSession.isSessionStarted()) {
			// The database is set up once per process. The Mopsi variant uses mopsi.db with its
			// own entities and the other variant uses omopsi.db. The shared entities are
			// registered next, and start() comes last, after every registration.
			Database db;

            if (Utils.isMopsi()) {
                // for Mopsi
                db = new SQLiteAndroid(this, "mopsi.db");
                MappingSession.registerDatabase(db);

                // mapping entities for Mopsi
                MappingSession.registerEntity(CameraPhoto.class);
                MappingSession.registerEntity(Message.class);
                MappingSession.registerEntity(HistoryDescription.class);
                MappingSession.registerEntity(HistorySearch.class);
            } else {
                // for Omopsi

                db = new SQLiteAndroid(this, "omopsi.db");
                MappingSession.registerDatabase(db);

                // mapping entities for Omopsi
                MappingSession.registerEntity(MopsiGameGoalModel.class);
            }

			// mapping entities for both Mopsi and OMopsi

			MappingSession.registerEntity(HistoryLocation.class);
			MappingSession.registerEntity(TrackingPoint.class);
			MappingSession.registerEntity(TrackingFlag.class);
			MappingSession.start();
		}

		
		// start monitoring the network state.
		SystemReceiver networkReceiver = new SystemReceiver();
		// The receiver belongs to the Application, so connectivity events keep arriving regardless
		// of which activity is shown.
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		
		// Started after the database and receiver setup, with the Application as its context.
		activitySpiceManager.start(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static Context getContext() {
		return context;
	}

	public static MopsiApplication getApplication() {
		return context;
	}

	// Start and bind the service for Mopsi Activity
	private void startAndBindServices() {
		// Each service is both started and bound. Starting keeps it running on its own, and
		// binding with BIND_AUTO_CREATE delivers the live instance through the connection
		// callbacks. Friend and photo upload services run only in the Mopsi variant; otherwise
		// their getters keep the default objects.
		Intent locationIntent = new Intent(this, MopsiLocationService.class);
		Intent trackingIntent = new Intent(this, MopsiTrackingService.class);

		startService(locationIntent); // Start the location service
		startService(trackingIntent);

		bindService(locationIntent, locationServiceConnection,
				Context.BIND_AUTO_CREATE); // Bind activity to service

		bindService(trackingIntent, trackingServiceConnection,
				Context.BIND_AUTO_CREATE); // Bind activity to service
		
		if(Utils.isMopsi()){
			Intent friendIntent = new Intent(this, MopsiFriendService.class);
			Intent photoUploadIntent = new Intent(this, MopsiPhotoUploadService.class);
			startService(friendIntent);
			startService(photoUploadIntent);
			bindService(friendIntent, friendServiceConnection,
					Context.BIND_AUTO_CREATE); // Bind activity to service
			
			bindService(photoUploadIntent, photoUploadServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	// Location service connection
	private ServiceConnection locationServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			// The binder is cast to the service's own binder type, and getService supplies the
			// instance that replaces the static default.
			MopsiLocationBinder serviceBinder = (MopsiLocationBinder) binder;
			MopsiApplication.locationService = serviceBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MopsiApplication.locationService = null;
		}
	};

	private ServiceConnection photoUploadServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			MopsiPhotoUploadBinder serviceBinder = (MopsiPhotoUploadBinder) binder;
			MopsiApplication.uploadPhotoService = serviceBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MopsiApplication.uploadPhotoService = null;
		}
	};

	// Friends list service connection
	private ServiceConnection friendServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			UserFriendsListBinder serviceBinder = (UserFriendsListBinder) binder;
			MopsiApplication.friendService = serviceBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MopsiApplication.friendService = null;
		}

	};

	// Tracking service connection
	private ServiceConnection trackingServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			MopsiTrackingServiceBinder serviceBinder = (MopsiTrackingServiceBinder) binder;
			MopsiApplication.trackingService = serviceBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MopsiApplication.trackingService = null;
		}

	};

	/**
	 * The onEvent methods are invoked by EventBus because onCreate registered the Application as a
	 * subscriber.
	 */
	public void onEvent(NetworkUnreachableEvent event) {
		// TODO Show the NOT TOAST in RELEASE version
		Utils.showToast(MopsiApplication.getContext().getString(
				R.string.action_failed_with_network));
	}

	public void onEvent(LocationIsUnknownEvent event) {
		// TODO Show the NOT TOAST in RELEASE version
		Utils.showToast(ResourceUtils
				.getString(R.string.location_is_unknown));
	}
	
	public static MopsiPhotoUploadService getUploadPhotoService() {
		return uploadPhotoService;
	}

	public void onEvent(GetMessageSuccessEvent event) {
	    // Runs only in the Mopsi variant with notifications enabled, and only the last message in
	    // the list is shown. For example, with the chat open with friend 7 and the last message
	    // from 7, no toast appears; with the chat open with friend 9 instead, a toast "Name says:
	    // text" appears.
	    if (Utils.isMopsi() && Settings.enableNotifications()) {
            List<Message> messages = event.getMessages();
            if (messages != null && messages.size() > 0) {
                final Message message = messages.get(messages.size() - 1);
                // TODO show notification message here
                if (!MopsiMessageManager.getInstance().isInChat()
                        || message.getSender() != MopsiMessageManager.getInstance().getChatWithFriendId()) {
                    Utils.showToast(String.format(
                            "%s says: %s",
                            message.getSenderName(),
                            message.getContent()));
                }
            }
        }
	}
	
	/**
	 * Ends the whole process immediately.
	 */
	public void onEvent(ApplicationExitEvent event) {
		System.exit(0);
	}

	/**
	 * Each connection is unbound before stopService, because a service that is still bound keeps
	 * running after it is stopped. The method relies on the binds made in onCreate and on the
	 * Mopsi check giving the same answer both times.
	 */
	public static void exit() {
		exited = true;

		Intent locationIntent = new Intent(getContext(), MopsiLocationService.class);
		Intent trackingIntent = new Intent(getContext(), MopsiTrackingService.class);
		
		// A bound service only stops once it is unbound too.
		getContext().unbindService(getApplication().locationServiceConnection);
		getContext().unbindService(getApplication().trackingServiceConnection);
		getContext().stopService(locationIntent);
		getContext().stopService(trackingIntent);
		
		if (Utils.isMopsi()) {
			Intent friendIntent = new Intent(getContext(), MopsiFriendService.class);
			Intent photoUploadIntent = new Intent(getContext(), MopsiPhotoUploadService.class);
			
			getContext().unbindService(getApplication().friendServiceConnection);
			getContext().unbindService(getApplication().photoUploadServiceConnection);
			getContext().stopService(friendIntent);
			getContext().stopService(photoUploadIntent);
		}
		
		// Removes the Application's own bus subscription, made in onCreate.
		MopsiEventManager.unregister(getContext());

		if (activitySpiceManager.isStarted()) {
			// Pending requests are cancelled before shouldStop detaches the manager from its
			// service.
			activitySpiceManager.cancelAllRequests();
			activitySpiceManager.shouldStop();
		}

		MopsiUserManager.getInstance().reset();

		// Only the superclass method runs here. exit itself does not end the process; System.exit
		// is reached only through the ApplicationExitEvent handler.
		MopsiApplication.getApplication().onTerminate();
	}

	public static boolean isExited() {
		return exited;
	}

}
