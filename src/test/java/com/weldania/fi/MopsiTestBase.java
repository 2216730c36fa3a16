package com.weldania.fi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.weldania.fi.common.util.Utils;
import com.weldania.fi.server.MopsiServer;
import com.weldania.fi.service.MopsiUserManager;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.orman.mapper.MappingSession;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Starts the server replacement where the app's mopsi.service.url points, and gives the tests the
 * device's part: a location fed to the location shadow, and a main looper pumped while requests run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MopsiTestBase {
	protected MopsiServer server;
	private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startServer() throws Exception {
		server = MopsiServer.start(URI.create(System.getProperty("mopsi.service.url")).getPort());
	}

	/** Ends the activities a test started and then the app, as the device would when its process ends. */
	@After
	public void stopAppAndServer() {
		for (ActivityController<? extends Activity> controller : controllers) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException alreadyEnded) {
				// an activity the test finished or destroyed itself
			}
		}
		controllers.clear();
		// the session's statics (friends, their actions, the chat) go with the process: its user logs out
		if (Utils.isUserLogged()) {
			MopsiUserManager.getInstance().logout();
		}
		MopsiApplication.exit();
		((TestMopsiApplication) app()).endServices();
		server.stop();
		// A new process opens its database anew; the next test's Application opens its own.
		try {
			Field started = MappingSession.class.getDeclaredField("started");
			started.setAccessible(true);
			started.setBoolean(null, false);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds or the time (ten seconds by default) passes; returns the condition. */
	protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 10000);
	}

	protected static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return condition.call();
	}

	/** Feeds a fix to the device's location provider, as the GPS or network would. */
	protected static void feedLocation(String provider, double lat, double lon) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(manager);
		shadow.setProviderEnabled(provider, true);
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadow.simulateLocation(location);
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, null);
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		controllers.add(controller);
		return controller.get();
	}

	/** Starts the activity the given one started last, as Android would. */
	protected static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
