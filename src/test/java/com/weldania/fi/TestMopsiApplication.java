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
 * and hands their binders to bindService; after each test stops the static SpiceManager and the services.
 */
public class TestMopsiApplication extends MopsiApplication implements TestLifecycleApplication {
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	@Override
	public void onCreate() {
		// MainActivity runs this again after the app's exit: then the services are made anew
		int first = services.size();
		bind(MopsiSpiceService.class);
		bind(MopsiLocationService.class);
		bind(MopsiTrackingService.class);
		bind(MopsiFriendService.class);
		bind(MopsiPhotoUploadService.class);
		super.onCreate();
		// Android creates the services once the Application is up, before the bindings connect.
		for (ServiceController<? extends Service> service : services.subList(first, services.size())) {
			service.create();
		}
	}

	private <T extends Service> void bind(Class<T> serviceClass) {
		ServiceController<T> controller = Robolectric.buildService(serviceClass);
		services.add(controller);
		Intent intent = new Intent(this, serviceClass);
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName(this, serviceClass), controller.get().onBind(intent));
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		try {
			if (getActivitySpiceManager().isStarted()) {
				getActivitySpiceManager().shouldStopAndJoin(2000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
	}
}
