/*
 * Exercises the guide screen under Robolectric: a test feeds a GPS fix, logs in as a returning
 * user through loggedIn, opens GuideActivity from the main screen and presses recommend, search or
 * bus. results then waits for the result list to fill, and row or bus flatten one row into a
 * pipe-joined string for comparison. Clicking a row opens a map screen whose markers, polylines
 * and camera targets are read through map, page and titles. Other tests cover the guards (offline
 * mode, no network, no position, nothing nearby, a stopped server), star rating, keyword history,
 * and the merging of bus lines in GetBusResponsePojo without any UI.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonParser;
import com.weldania.fi.activity.GuideActivity;
import com.weldania.fi.activity.LoginActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.custom.ServiceInfoView;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.models.BusLine;
import com.weldania.fi.models.BusStation;
import com.weldania.fi.models.MopsiService;
import com.weldania.fi.robospice.responses.pojos.BusLinePojo;
import com.weldania.fi.robospice.responses.pojos.BusStationPojo;
import com.weldania.fi.robospice.responses.pojos.BusStopPojo;
import com.weldania.fi.robospice.responses.pojos.GetBusResponsePojo;
import com.weldania.fi.server.MopsiServer;
import com.weldania.fi.service.MopsiLocationService.GpsStatusType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class GuideTest extends MopsiTestBase {

	/** Market Square, Lakeside. */
	private static final double LAT = 62.60120, LON = 29.76350;

	/**
	 * Remembered credentials let MainActivity log in by itself; waiting on Utils.isUserLogged
	 * means rating and searching tests run only after login has finished.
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

	private static GuideActivity guide(MainActivity main) {
		// The guide button starts GuideActivity; next returns the activity that click started.
		main.findViewById(R.id.buttonGuide).performClick();
		return (GuideActivity) next(main);
	}

	/** The rows the result list shows, waiting until it has some. */
	private static ListAdapter results(GuideActivity guide) throws Exception {
		// Rows arrive asynchronously after a request; waits for a non-null adapter with at least
		// one row and fails the test if none come.
		final ListView list = (ListView) guide.findViewById(R.id.results);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		return list.getAdapter();
	}

	private static String row(ListAdapter adapter, int position) {
		// A null convertView builds a fresh row; name, rating and type come from the model and
		// address and distance from the drawn text, giving for example "Cafe Aurora | Market
		// Square 2, Lakeside | 42 m | 4.5 | SERVICE".
		ServiceInfoView row = (ServiceInfoView) adapter.getView(position, null, null);
		MopsiService service = row.getService();
		return service.getName() + " | " + ((TextView) row.findViewById(R.id.address)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.distance)).getText() + " | " + service.getRating() + " | "
				+ service.getType();
	}

	private static int drawn(View row, int id) {
		// Returns the resource id the star's drawable was created from, so a full star (score_one)
		// and an empty one (score_zero) can be told apart.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static GoogleMap map(Activity activity) {
		// The cast to MopsiFragmentActivity gives the support fragment manager that holds the map
		// fragment at R.id.map.
		return ((MopsiCustomMapFragment) ((MopsiFragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
	}

	private static List<String> titles(GoogleMap google) {
		List<String> titles = new ArrayList<String>();
		// Titles keep the map's marker order, so callers can take the last five as the stations in
		// route order.
		for (Marker marker : google.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/** The page the pager shows. */
	private static View page(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewer);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge lines up with the pager's scroll offset;
			// null when none lines up, for example during a scroll.
			if (pager.getChildAt(i).getLeft() - pager.getScrollX() == 0) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void recommendsNearestServices() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		final GuideActivity guide = guide(loggedIn());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) guide.findViewById(R.id.gpsView).findViewById(R.id.address)).getText().toString()
						.equals("My location: Market Square 1, Lakeside");
			}
		}));
		// The accuracy label sits in the same gpsView as the address.
		assertEquals("10 m", ((TextView) guide.findViewById(R.id.gpsView).findViewById(R.id.accuracy)).getText().toString());
		NetworkImageButton recommend = (NetworkImageButton) guide.findViewById(R.id.recommend);
		// With an empty keyword the button reads as recommend; typing a keyword turns it into
		// search, as the next test checks.
		assertEquals(guide.getString(R.string.guide_recommend_button), recommend.getText().toString());
		recommend.performClick();
		ListAdapter results = results(guide);
		for (int i = 0; i < results.getCount(); i++) {
			// Printed only to help read a failing run; the assertions below are what count.
			System.out.println("row " + i + ": " + row(results, i));
		}
		// Six services, nearest first: row 0 at 42 m, row 5 at 1.3 km.
		assertEquals(6, results.getCount());
		assertEquals("Cafe Aurora | Market Square 2, Lakeside | 42 m | 4.5 | SERVICE", row(results, 0));
		assertEquals("Swimming Hall | Sport Street 1, Lakeside | 1.3 km | 2.0 | SERVICE", row(results, 5));
		View first = results.getView(0, null, null);
		// The 4.5 rating fills the fifth star; the 2.0 rating fills the second and leaves the
		// third empty.
		assertEquals(R.drawable.score_one, drawn(first, R.id.star5));
		View last = results.getView(5, null, null);
		assertEquals(R.drawable.score_one, drawn(last, R.id.star2));
		assertEquals(R.drawable.score_zero, drawn(last, R.id.star3));
	}

	@Test
	public void closedGuideNoLongerFollowsGps() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		MainActivity main = loggedIn();
		main.findViewById(R.id.buttonGuide).performClick();
		// Built through an ActivityController instead of next, so the test can drive pause, stop
		// and destroy itself.
		ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final TextView address = (TextView) guide.get().findViewById(R.id.gpsView).findViewById(R.id.address);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return address.getText().toString().equals("My location: Market Square 1, Lakeside");
			}
		}));
		// Keeps a handle on a view of the guide so it can be checked after the activity is gone.
		View accuracy = guide.get().findViewById(R.id.gpsView).findViewById(R.id.accuracy);
		guide.get().onBackPressed();
		// Back press and full teardown; from here on the location status must no longer reach this
		// view.
		guide.pause().stop().destroy();
		ShadowLocationManager device = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false); // the user turns location off
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Waiting for DISABLED gives any listener still attached the chance to fire before the
		// check.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Utils.getGpsStatus() == GpsStatusType.DISABLED;
			}
		}));
		assertEquals(View.VISIBLE, accuracy.getVisibility()); // the closed guide's view was let go
	}

	@Test
	public void searchesKeywordInAllThreeSourcesAndRemembersIt() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		AutoCompleteTextView keyword = (AutoCompleteTextView) guide.findViewById(R.id.keyword);
		NetworkImageButton search = (NetworkImageButton) guide.findViewById(R.id.recommend);
		// anna's own photo and bruno's published one, both of a cafe.
		server.getStore().uploadPhoto(JsonParser.parseString("{UserId:1,Timestamp:1000,Latitude:62.6013,"
				+ "Longitude:29.7636,Description:'cafe terrace',Publish:'false'}").getAsJsonObject(), new byte[0]);
		server.getStore().uploadPhoto(JsonParser.parseString("{UserId:2,Timestamp:2000,Latitude:62.6024,"
				+ "Longitude:29.7601,Description:'cafe queue',Publish:'true'}").getAsJsonObject(), new byte[0]);
		keyword.setText("cafe");
		assertEquals(guide.getString(R.string.guide_search_button), search.getText().toString());
		search.performClick();
		ListAdapter results = results(guide);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < results.getCount(); i++) {
			rows.add(row(results, i));
		}
		// Sorting makes the comparison independent of the order the three sources return in.
		Collections.sort(rows);
		// String order puts capitals first, so the two services come before the two photos.
		assertEquals(Arrays.asList("Cafe Aurora | Market Square 2, Lakeside | 42 m | 4.5 | SERVICE",
				"Campus Cafe | Campus Lane 4, Lakeside | 940 m | 0.0 | SERVICE",
				"cafe queue | Market Square 1, Lakeside | 219 m | 0.0 | PHOTO",
				"cafe terrace | Market Square 1, Lakeside | 12 m | 0.0 | PHOTO"), rows);

		// After pizza and then cafe again, history keeps each keyword once with the latest first,
		// so cafe leads pizza.
		keyword.setText("pizza");
		search.performClick();
		keyword.setText("cafe");
		search.performClick();
		assertEquals(Arrays.asList("cafe", "pizza"), DatabaseUtils.getHistoryKeywords(1));
		// The autocomplete adapter offers the same two keywords, cafe first.
		ListAdapter suggestions = keyword.getAdapter();
		assertEquals(2, suggestions.getCount());
		assertEquals("cafe", suggestions.getItem(0));
	}

	@Test
	public void showsServiceOnMapWithDirections() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		guide.findViewById(R.id.recommend).performClick();
		ListAdapter results = results(guide);
		// Row 1 is Pizzeria Napoli at 230 m; clicking it opens the map screen on its page.
		results.getView(1, null, null).performClick();
		Activity map = next(guide);
		GoogleMap google = map(map);
		View page = page(map);
		assertEquals("Pizzeria Napoli", ((ServiceInfoView) page).getService().getName());
		assertEquals("230 m", ((TextView) page.findViewById(R.id.distance)).getText().toString());
		// The service marker is the last one added to the map.
		Marker marker = google.getMarkers().get(google.getMarkers().size() - 1);
		assertEquals(62.60250, marker.getPosition().latitude, 1e-9);

		// Navigate draws a two-point line from my fix to the service; idling the main looper lets
		// the posted drawing run.
		map.findViewById(R.id.navigate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Polyline line = google.getPolylines().get(google.getPolylines().size() - 1);
		assertEquals(2, line.getPoints().size());
		assertEquals(LAT, line.getPoints().get(0).latitude, 1e-9);
		assertEquals(62.60250, line.getPoints().get(1).latitude, 1e-9);

		View showLocation = map.findViewById(R.id.showLocation);
		// showLocation cycles my position, the service, then the midpoint of both.
		showLocation.performClick();
		assertEquals(LAT, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		assertEquals(62.60250, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		assertEquals((LAT + 62.60250) / 2, google.getCameraTarget().latitude, 1e-9);

		// A fix without coordinates leaves no valid own position.
		feedLocation(LocationManager.GPS_PROVIDER, Double.NaN, Double.NaN);
		// Waits until the NaN fix has made the own position invalid.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Utils.getCurrentLocation().isValidLatLng();
			}
		}));
		// With no valid own position navigate only shows a toast.
		map.findViewById(R.id.navigate).performClick();
		assertEquals(map.getString(R.string.location_is_not_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratesServiceWithStars() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		guide.findViewById(R.id.recommend).performClick();
		// Row 2 is City Library; the row view is kept so the wait sees its stars redrawn.
		final View row = results(guide).getView(2, null, null);
		assertEquals("City Library", ((ServiceInfoView) row).getService().getName());
		row.findViewById(R.id.stars).performClick();
		// Item 3 of the dialog stands for four stars, as the rating read back is 4.0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawn(row, R.id.star4) == R.drawable.score_one;
			}
		}));
		assertEquals(R.drawable.score_zero, drawn(row, R.id.star5));
		assertEquals(guide.getString(R.string.rating_service_success), ShadowToast.getTextOfLatestToast());
		// The row's own service object now carries the new rating.
		assertEquals(4.0, ((ServiceInfoView) row).getService().getRating(), 0);
	}

	@Test
	public void listsBusesNearbyAndShowsALine() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		guide.findViewById(R.id.bus).performClick();
		ListAdapter results = results(guide);
		// Four lines near Market Square.
		assertEquals(4, results.getCount());
		for (int i = 0; i < results.getCount(); i++) {
			System.out.println("bus " + i + ": " + bus(results.getView(i, null, null)));
		}
		View row = results.getView(0, null, null);
		// The three departures are checked only for their HH:MM shape, not their values.
		assertTrue(bus(row).matches("1 \\| Hospital \\| Market Square \\| Market Square 1, Lakeside \\| 34 m \\| "
				+ "\\d\\d:\\d\\d \\d\\d:\\d\\d \\d\\d:\\d\\d"));
		assertTrue(bus(results.getView(3, null, null)).startsWith("4 | Swimming Hall | Market Square"));

		row.performClick();
		Activity map = next(guide);
		final GoogleMap google = map(map);
		// The map's first page shows the same line as the clicked row.
		assertEquals(bus(row), bus(page(map)));
		// Waits for both polylines; the second one runs through the line's five stations.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return google.getPolylines().size() == 2;
			}
		}));
		List<String> stations = titles(google);
		// The station markers are the last five, in route order.
		assertEquals(Arrays.asList("University", "Market Square", "Railway Station", "Swimming Hall", "Hospital"),
				stations.subList(stations.size() - 5, stations.size()));
		assertEquals(5, google.getPolylines().get(1).getPoints().size());
		// a dialog over the map, then quick swipes: the stations and one bus route show each time
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
		shadowOf(Looper.getMainLooper()).idle();
		// After the pause and resume the map holds the same two polylines, not duplicates.
		assertEquals(2, google.getPolylines().size());
		assertEquals(5, google.getPolylines().get(1).getPoints().size());
		assertTrue(titles(google).containsAll(stations.subList(stations.size() - 5, stations.size())));
		ViewPager pager = (ViewPager) map.findViewById(R.id.viewer);
		// A swipe away and back without animation must still leave exactly two polylines.
		pager.setCurrentItem(1, false);
		pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, google.getPolylines().size());
		View showLocation = map.findViewById(R.id.showLocation);
		// The cycle goes my position, the nearest station at 62.60100, then the midpoint.
		showLocation.performClick();
		assertEquals(LAT, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		assertEquals(62.60100, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		assertEquals((LAT + 62.60100) / 2, google.getCameraTarget().latitude, 1e-9);

		// Navigate draws a blue line from my fix to the nearest station.
		map.findViewById(R.id.navigate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Polyline toStation = google.getPolylines().get(google.getPolylines().size() - 1);
		assertEquals(Color.BLUE, toStation.getColor());
		assertEquals(LAT, toStation.getPoints().get(0).latitude, 1e-9);
		assertEquals(62.60100, toStation.getPoints().get(1).latitude, 1e-9);
	}

	@Test
	public void guideNeedsOnlineModeNetworkAndPosition() throws Exception {
		// With online mode off the guide does not open at all.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.settings_online_mode_key), false).commit();
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.buttonGuide).performClick();
		assertEquals(main.getString(R.string.guide_not_available_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.settings_online_mode_key), true).commit();
		// Online now, but no fix was fed, so both requests stop at the unknown-location toast and
		// leave the progress bar hidden.
		GuideActivity guide = guide(main);
		guide.findViewById(R.id.recommend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(guide.getString(R.string.location_is_unknown), ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion sees only the bus button's toast.
		ShadowToast.reset();
		guide.findViewById(R.id.bus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(guide.getString(R.string.location_is_unknown), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, guide.findViewById(R.id.progress).getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The toast is read without idling the looper, so the missing network is reported on the
		// click itself.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		guide.findViewById(R.id.recommend).performClick();
		assertEquals(guide.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		guide.findViewById(R.id.bus).performClick();
		assertEquals(guide.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Waits for the latest toast to match, then resets so a later call cannot pass on the same
	 * toast.
	 */
	private static void expectToast(final String text) throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		ShadowToast.reset();
	}

	@Test
	public void nothingNearFindsNoResults() throws Exception {
		// Helsinki, some 300 km from Lakeside.
		feedLocation(LocationManager.GPS_PROVIDER, 60.16990, 24.93840);
		GuideActivity guide = guide(loggedIn());
		// Clears toasts left from startup so only the guide's own messages count.
		ShadowToast.reset();
		String none = guide.getString(R.string.no_results_found);
		guide.findViewById(R.id.recommend).performClick();
		expectToast(none);
		((AutoCompleteTextView) guide.findViewById(R.id.keyword)).setText("cafe");
		guide.findViewById(R.id.recommend).performClick();
		expectToast(none);
		guide.findViewById(R.id.bus).performClick();
		expectToast(none);
		// After no results the list has no adapter at all, and the progress bar is hidden.
		assertEquals(null, ((ListView) guide.findViewById(R.id.results)).getAdapter());
		assertEquals(View.GONE, guide.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void failedBusRequestIsReported() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		// The port is kept so finally can restart the server on the same port even when an
		// assertion fails.
		int port = server.getPort();
		server.stop();
		try {
			guide.findViewById(R.id.bus).performClick();
			expectToast(guide.getString(R.string.get_bus_failed));
			assertEquals(View.GONE, guide.findViewById(R.id.progress).getVisibility());
		} finally {
			server = MopsiServer.start(port);
		}
	}

	@Test
	public void ratingWhenLoggedOutOpensLogin() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		// No credentials are set, so rating needs login: the click opens LoginActivity and no star
		// dialog appears.
		GuideActivity guide = guide(start(MainActivity.class));
		guide.findViewById(R.id.recommend).performClick();
		results(guide).getView(0, null, null).findViewById(R.id.stars).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static BusLinePojo line(String line, String destination, String time, BusStationPojo... route) {
		// The route keeps the stations in the order given, so a, b, c runs from A to C.
		BusLinePojo pojo = new BusLinePojo();
		pojo.setLine(line);
		pojo.setDestination(destination);
		pojo.setDeparture_time(time);
		pojo.setRoute(Arrays.asList(route));
		return pojo;
	}

	private static BusStopPojo stop(String name, BusLinePojo... lines) {
		// Every stop sits at the same fixed coordinates, given as strings, so the merge does not
		// depend on position.
		BusStopPojo pojo = new BusStopPojo();
		pojo.setName(name);
		pojo.setLatitude("62.6");
		pojo.setLongitude("29.7");
		pojo.setLines(Arrays.asList(lines));
		return pojo;
	}

	@Test
	public void busLinesMergeByLineAndDestination() {
		BusStationPojo a = new BusStationPojo(), b = new BusStationPojo(), c = new BusStationPojo();
		a.setName("A");
		b.setName("B");
		c.setName("C");
		GetBusResponsePojo response = new GetBusResponsePojo();
		response.setBus_stops(Arrays.asList(
				stop("near", line("1", "Hospital", "1025", a, b, c), line("1", "Hospital", "1005", a, b, c),
						line("1", "University", "1010", c, b, a)),
				stop("far", line("1", "Hospital", "1015", a, b, c), line("4", "Hospital", "1000", b, c))));
		List<BusLine> lines = response.toServiceCollection();
		assertEquals(3, lines.size());
		assertEquals("Hospital", lines.get(0).getDestination());
		assertEquals(Arrays.asList("1005", "1015", "1025"), lines.get(0).getDepartureTime());
		assertEquals("near", lines.get(0).getNearestStation().getName());
		// Route stations are typed by position: the first is the start, inner ones mid, the last
		// the end.
		assertEquals(BusStation.StationType.StartStation, lines.get(0).getRoute().get(0).getType());
		assertEquals(BusStation.StationType.MidStation, lines.get(0).getRoute().get(1).getType());
		assertEquals(BusStation.StationType.EndStation, lines.get(0).getRoute().get(2).getType());
		assertEquals("University", lines.get(1).getDestination());
		assertEquals(Arrays.asList("1010"), lines.get(1).getDepartureTime());
		assertEquals("4", lines.get(2).getLine());
		assertEquals("far", lines.get(2).getNearestStation().getName());
	}

	private static String bus(View row) {
		// Joins line, destination, station, address, distance and the three times, as in "1 |
		// Hospital | Market Square | Market Square 1, Lakeside | 34 m |" followed by the times.
		return ((TextView) row.findViewById(R.id.line)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.description)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.stationName)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.addressName)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.distance)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.time1)).getText() + " "
				+ ((TextView) row.findViewById(R.id.time2)).getText() + " "
				+ ((TextView) row.findViewById(R.id.time3)).getText();
	}
}
