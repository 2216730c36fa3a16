/*
 * Runs the app's tracking and route gallery flows under Robolectric against the test server held
 * in server. A logged-in user records a route from fed GPS fixes, then stops and publishes it, and
 * later browses it in the route gallery. Further tests check which points a GeoRoute accepts and
 * that tracking needs a login. Others check that points recorded without network stay in the local
 * database until it returns, and that the gallery fetches server routes in batches. Shared helpers
 * log in, walk the fixed PATH, and read the last drawn polyline or the page the pager shows.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonParser;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.activity.RouteGalleryActivity;
import com.weldania.fi.activity.TrackingActivity;
import com.weldania.fi.activity.UserProfileActivity;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.FormatUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.models.GeoRoute;
import com.weldania.fi.models.TrackingFlag;
import com.weldania.fi.models.TrackingPoint;
import com.weldania.fi.server.MopsiServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RouteTrackingTest extends MopsiTestBase {

	/**
	 * Four fixes, each 0.0003 degrees further north and 0.001 degrees further east than the one
	 * before; tests compare point counts and the last longitude against this table.
	 */
	private static final double[][] PATH = {{62.60100, 29.76400}, {62.60130, 29.76500}, {62.60160, 29.76600},
			{62.60190, 29.76700}};

	/**
	 * Stores remembered credentials before MainActivity starts, so its start logs in on its own;
	 * the wait fails the test if no login follows.
	 */
	private static MainActivity loggedIn() throws Exception {
		Settings.setUsername("anna");
		Settings.setPassword("anna123");
		Settings.setRememberUser(true);
		MainActivity main = start(MainActivity.class);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Utils.isUserLogged();
			}
		}));
		return main;
	}

	/**
	 * Reads the map fragment from the screen's layout and returns the polyline added last, which
	 * is the route that screen drew most recently.
	 */
	private static Polyline lastLine(Activity activity) {
		MopsiCustomMapFragment map = (MopsiCustomMapFragment) ((MopsiFragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.map);
		List<Polyline> lines = map.getMap().getPolylines();
		return lines.get(lines.size() - 1);
	}

	/** Feeds each position of PATH and waits until the route has taken it. */
	private static void walk(final GeoRoute route) throws Exception {
		for (int i = 0; i < PATH.length; i++) {
			feedLocation(LocationManager.GPS_PROVIDER, PATH[i][0], PATH[i][1]);
			// A final copy of the expected count is needed for the anonymous Callable to capture
			// it; after the first fix the route must hold 1 location, after the last one 4.
			final int taken = i + 1;
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return route.getGeoLocations().size() == taken;
				}
			}));
		}
	}

	@Test
	public void recordsPublishesAndBrowsesRoute() throws Exception {
		// Sets a zero tracking delay in the default preferences before any screen starts, under
		// the same key the settings screen uses.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.settings_tracking_delay_key), "0").commit();
		MainActivity main = loggedIn();
		main.findViewById(R.id.buttonTracking).performClick();
		// The tap opens the tracking screen, and next returns that newly started activity.
		TrackingActivity tracking = (TrackingActivity) next(main);
		Button button = (Button) tracking.findViewById(R.id.start);
		button.performClick();
		// After start the button waits for a GPS fix, and one local "start" flag for user 1 is
		// stored, not yet published.
		assertEquals(tracking.getString(R.string.waiting_for_gps), button.getText().toString());
		List<TrackingFlag> flags = DatabaseUtils.getTrackingFlag(1);
		assertEquals(1, flags.size());
		assertEquals("start", flags.get(0).getFlag());
		assertEquals("false", flags.get(0).getPublish());

		// The route the tracking service fills; walk blocks until it has taken each of the four
		// fixes.
		GeoRoute route = MopsiApplication.getTrackingService().getCurrentRoute();
		walk(route);
		// Once fixes arrive, the button offers stopping, and the main screen's tracking icon turns
		// green.
		assertEquals(tracking.getString(R.string.tracking_stop_button), button.getText().toString());
		ImageView icon = (ImageView) main.findViewById(R.id.buttonTracking).findViewById(R.id.btnIcon);
		assertEquals(R.drawable.menu_tracking_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Polyline line = lastLine(tracking);
		assertEquals(Color.RED, line.getColor());
		// The tracking map draws one red polyline with one point per fix, ending at the last fix's
		// longitude.
		assertEquals(PATH.length, line.getPoints().size());
		assertEquals(PATH[PATH.length - 1][1], line.getPoints().get(PATH.length - 1).longitude, 1e-9);
		assertEquals(FormatUtils.formatDistance(route.getDistance()),
				((TextView) tracking.findViewById(R.id.distance)).getText().toString());
		// Only prints the screen's time, distance and speed for the test log; nothing is asserted
		// on it.
		System.out.println("tracking screen: " + ((TextView) tracking.findViewById(R.id.time)).getText() + " | "
				+ ((TextView) tracking.findViewById(R.id.distance)).getText() + " | "
				+ ((TextView) tracking.findViewById(R.id.speed)).getText() + " | points " + line.getPoints().size());

		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog();
		// Stopping opens a dialog; its first item is picked, and the checks below show it stops
		// tracking and publishes the route.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(MopsiApplication.getTrackingService().isTracking());
		assertEquals(tracking.getString(R.string.tracking_start_button), button.getText().toString());

		final Button published = button;
		// Publishing is done once the local points and flags for user 1 have been removed and the
		// button shows the uploaded background.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.getTrackingPoints(1).isEmpty() && DatabaseUtils.getTrackingFlag(1).isEmpty()
						&& shadowOf(published.getBackground()).getCreatedFromResId() == R.drawable.tracking_button_facebook_uploaded;
			}
		}));
		System.out.println("server: " + server.getStore().snapshot().getAsJsonArray("users").get(0));
		// The server now counts one route for its first user.
		assertEquals(1, server.getStore().snapshot().getAsJsonArray("users").get(0).getAsJsonObject()
				.get("routeNumber").getAsInt());

		// The friend poll (every 30 s) brings the new route count; then the profile's route button.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Utils.getLoginUser().getRouteCount() == 1;
			}
		}, 40000));
		main.findViewById(R.id.buttonProfile).performClick();
		UserProfileActivity profile = (UserProfileActivity) next(main);
		profile.findViewById(R.id.buttonRoutes).performClick();
		final RouteGalleryActivity gallery = (RouteGalleryActivity) next(profile);
		final TextView pageNumber = (TextView) gallery.findViewById(R.id.pagenumber);
		// The gallery has loaded when it shows page "1/1" and a non-empty description.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1/1".equals(pageNumber.getText().toString())
						&& ((TextView) gallery.findViewById(R.id.routeDescription)).getText().length() > 0;
			}
		}));
		Polyline shown = lastLine(gallery);
		System.out.println("gallery: " + pageNumber.getText() + " | "
				+ ((TextView) gallery.findViewById(R.id.routeDescription)).getText() + " | points " + shown.getPoints().size());
		// The gallery draws the published route with the same four points and colour as the
		// tracking screen did.
		assertEquals(PATH.length, shown.getPoints().size());
		assertEquals(Color.RED, shown.getColor());
	}

	/**
	 * Builds a bare point with only position, start time and accuracy set, for feeding a GeoRoute
	 * directly.
	 */
	private static TrackingPoint point(double lat, double lon, long time, double accuracy) {
		TrackingPoint p = new TrackingPoint();
		p.setLatitude(lat);
		p.setLongitude(lon);
		p.setStarttime(time);
		p.setAccuracy(accuracy);
		return p;
	}

	@Test
	public void routeTakesOnlyPositionedLaterMovedAccuratePoints() {
		GeoRoute route = new GeoRoute();
		// A point with no position is refused even before the route has started.
		assertFalse(route.addTrackingPoint(point(Double.NaN, Double.NaN, 1000, 10)));
		// Accepted despite 150 m accuracy, which a later point is refused for, and with no
		// distance yet.
		assertTrue(route.addTrackingPoint(point(62.60100, 29.76400, 2000, 150))); // the first fix starts the route
		assertEquals(0.0, route.getDistance(), 0);
		// Refused: its time equals the last accepted one (2000), and the next one is earlier
		// (1500).
		assertFalse(route.addTrackingPoint(point(62.60200, 29.76400, 2000, 10)));
		assertFalse(route.addTrackingPoint(point(62.60200, 29.76400, 1500, 10)));
		// Refused at a later time, since it sits at the last accepted position and so has not
		// moved.
		assertFalse(route.addTrackingPoint(point(62.60100, 29.76400, 3000, 10)));
		assertFalse(route.addTrackingPoint(point(Double.NaN, Double.NaN, 3000, 10)));
		assertFalse(route.addTrackingPoint(point(62.60300, 29.76400, 3000, 150))); // too inaccurate (150 m)
		// Accepted: later, moved and accurate. It lies 0.001 degrees of latitude north of the
		// first fix, about 111.2 m, so that is the whole distance over two locations.
		assertTrue(route.addTrackingPoint(point(62.60200, 29.76400, 3000, 10)));
		assertEquals(111.2, route.getDistance(), 0.1);
		assertEquals(2, route.getGeoLocations().size());
	}

	@Test
	public void startWhenLoggedOutAsksToLogInFirst() throws Exception {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.buttonTracking).performClick();
		TrackingActivity tracking = (TrackingActivity) next(main);
		tracking.findViewById(R.id.start).performClick();
		// Without a login, tapping start only shows a toast; no tracking runs and no flag is
		// stored under the id -1.
		assertEquals(tracking.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		assertFalse(MopsiApplication.getTrackingService().isTracking());
		assertTrue(DatabaseUtils.getTrackingFlag(-1).isEmpty());
	}

	/** The device's network goes down (the server cannot be reached) or comes back. */
	private void network(boolean up) throws Exception {
		// The port is kept so a restarted server listens where the app already sends its requests.
		int port = server.getPort();
		if (up) {
			server = MopsiServer.start(port);
		} else {
			server.stop();
		}
		// Tells the app that connectivity changed; idling the main looper runs its receivers
		// before the method returns.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pointsRecordedWithoutNetworkStayUntilItReturns() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.settings_tracking_delay_key), "0").commit();
		// With route sharing off, the second tap on start below stops at once, without the dialog
		// the first test answers, and the stop flag stays unpublished.
		Settings.setShareRoutesMode(Settings.SHAREMODE.NO);
		MainActivity main = loggedIn();
		network(false);
		main.findViewById(R.id.buttonTracking).performClick();
		TrackingActivity tracking = (TrackingActivity) next(main);
		tracking.findViewById(R.id.start).performClick();
		walk(MopsiApplication.getTrackingService().getCurrentRoute());
		tracking.findViewById(R.id.start).performClick();
		// The condition never holds, so this only lets 1500 ms pass for the app to try and fail to
		// upload.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 1500);
		// All four points and both flags are still in the local database while the server is down.
		assertEquals(PATH.length, DatabaseUtils.getTrackingPoints(1).size());
		List<TrackingFlag> flags = DatabaseUtils.getTrackingFlag(1);
		assertEquals(2, flags.size());
		assertEquals("stop", flags.get(1).getFlag());
		assertEquals("false", flags.get(1).getPublish());

		network(true);
		// Once the network returns, the queued points and flags are sent and deleted locally, and
		// the server counts the route.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.getTrackingPoints(1).isEmpty() && DatabaseUtils.getTrackingFlag(1).isEmpty();
			}
		}));
		assertEquals(1, server.getStore().snapshot().getAsJsonArray("users").get(0).getAsJsonObject()
				.get("routeNumber").getAsInt());
	}

	/** Puts a route of two points an hour apart per index on the server, as another device of anna's would. */
	private long serverRoutesHour;

	private void serverRoutes(int count) {
		// Rounds the current time down to a whole hour and keeps it for the test's checks. Route i
		// starts (i+1)*2 hours before that hour and ends 10 minutes later; with 6 routes the
		// starts are 2, 4, …, 12 hours back.
		long hour = serverRoutesHour = System.currentTimeMillis() / 3600000 * 3600000;
		for (int i = 0; i < count; i++) {
			long start = hour - (i + 1) * 7200000L;
			// Sends the server store the same requests the app would: two points, then a start
			// flag and a published stop flag.
			server.getStore().handle("track_point_array", JsonParser.parseString("{userid:1,locations:["
					+ "{Timestamp:" + start + ",Latitude:62.601,Longitude:29.764},{Timestamp:" + (start + 600000)
					+ ",Latitude:62.5999,Longitude:29.779}]}").getAsJsonObject());
			server.getStore().handle("track_flag", JsonParser.parseString("{userid:1,flag:start,start:" + start
					+ ",end:0,publish:false}").getAsJsonObject());
			server.getStore().handle("track_flag", JsonParser.parseString("{userid:1,flag:stop,start:0,end:"
					+ (start + 600000) + ",publish:true}").getAsJsonObject());
		}
	}

	@Test
	public void galleryFetchesRoutesFiveAtATime() throws Exception {
		// Six routes need two fetches if the gallery fetches five at a time: pages 1 to 5 come
		// first, page 6 later.
		serverRoutes(6);
		MainActivity main = loggedIn();
		main.findViewById(R.id.buttonProfile).performClick();
		UserProfileActivity profile = (UserProfileActivity) next(main);
		profile.findViewById(R.id.buttonRoutes).performClick();
		final RouteGalleryActivity gallery = (RouteGalleryActivity) next(profile);
		final TextView pageNumber = (TextView) gallery.findViewById(R.id.pagenumber);
		final ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewer);
		// The first page is the newest route (2 hours back), drawn with its 2 points.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1/6".equals(pageNumber.getText().toString()) && lastLine(gallery).getPoints().size() == 2;
			}
		}));
		// 777 m in 10 minutes is about 4.7 km/h, which the description rounds to 5 km/h.
		final String distance = "Station Road 5, Lakeside\n777 m, 10:00 min, 5 km/h";
		assertTrue(description(pager).contains("Market Square 1, Lakeside\n"));
		assertTrue(description(pager).contains(distance));

		assertTrue(description(pager).startsWith(FormatUtils.formatHour(serverRoutesHour - 2 * 3600000L) + " "));

		// Page 5 came with the first five; page 6, the oldest route, with the next batch. A dialog over it first.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(gallery);
		// The pause and resume stand in for a dialog covering the gallery before paging on.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(gallery);
		pager.setCurrentItem(4, false);
		// Idling lets the pager's page change update the page number before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5/6", pageNumber.getText().toString());
		// Page 5 holds the fifth newest route, 10 hours back, already present from the first
		// fetch.
		assertTrue(description(pager).startsWith(FormatUtils.formatHour(serverRoutesHour - 10 * 3600000L) + " "));
		pager.setCurrentItem(5, false);
		// Page 6 needs the second fetch, so this waits for it to show the oldest route, 12 hours
		// back.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "6/6".equals(pageNumber.getText().toString()) && description(pager).startsWith(
						FormatUtils.formatHour(serverRoutesHour - 12 * 3600000L) + " ");
			}
		}));
		// Once the batch has arrived, the progress view is hidden.
		assertEquals(View.GONE, gallery.findViewById(R.id.progress).getVisibility());
	}

	/** The text of the page the pager shows. */
	private static String description(ViewPager pager) {
		// Only children already added to the pager are searched; null means none is on screen.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page whose left edge equals the pager's scroll offset is the one currently in
			// view.
			if (page.getLeft() - pager.getScrollX() == 0) {
				return ((TextView) page.findViewById(R.id.routeDescription)).getText().toString();
			}
		}
		return null;
	}
}
