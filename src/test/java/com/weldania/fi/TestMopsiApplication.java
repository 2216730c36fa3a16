package com.weldania.fi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.weldania.fi.service.MopsiFriendService;
import com.weldania.fi.service.MopsiLocationService;
import com.weldania.fi.service.MopsiPhotoUploadService;
import com.weldania.fi.service.MopsiSpiceService;
import com.weldania.fi.service.MopsiTrackingService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;

/**
 * Does the host's part that Robolectric leaves out: creates the services the app binds, as Android would,
 * and hands their binders to bindService; at the test's end, as at the process's, stops the static
 * SpiceManager and the services.
 */
public class TestMopsiApplication extends MopsiApplication implements TestLifecycleApplication {
	/** The app's own services, which it binds. */
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private ServiceController<MopsiSpiceService> spiceService;

	@Override
	public void onCreate() {
		// MainActivity runs this again after the app's exit. The app and its SpiceManager have unbound and
		// stopped every service then, so Android has ended them: they are made anew.
		if (spiceService != null) {
			endServices();
			services.clear();
		}
		shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
		spiceService = bind(MopsiSpiceService.class);
		services.add(bind(MopsiLocationService.class));
		services.add(bind(MopsiTrackingService.class));
		services.add(bind(MopsiFriendService.class));
		services.add(bind(MopsiPhotoUploadService.class));
		super.onCreate();
		// Android creates the services once the Application is up, before the bindings connect.
		spiceService.create();
		for (ServiceController<? extends Service> service : services) {
			service.create();
		}
	}

	private <T extends Service> ServiceController<T> bind(Class<T> serviceClass) {
		ServiceController<T> controller = Robolectric.buildService(serviceClass);
		Intent intent = new Intent(this, serviceClass);
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(this, serviceClass), controller.get().onBind(intent));
		return controller;
	}

	/** Stops the static SpiceManager and ends the services, while the app's database is still open. */
	public void endServices() {
		try {
			if (getActivitySpiceManager().isStarted()) {
				getActivitySpiceManager().shouldStopAndJoin(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		spiceService.destroy();
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
	}
}
