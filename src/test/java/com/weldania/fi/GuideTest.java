package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.weldania.fi.activity.GuideActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.custom.ServiceInfoView;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.models.MopsiService;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GuideTest extends MopsiTestBase {

	/** Market Square, Lakeside. */
	private static final double LAT = 62.60120, LON = 29.76350;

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
		main.findViewById(R.id.buttonGuide).performClick();
		return (GuideActivity) next(main);
	}

	/** The rows the result list shows, waiting until it has some. */
	private static ListAdapter results(GuideActivity guide) throws Exception {
		final ListView list = (ListView) guide.findViewById(R.id.results);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		return list.getAdapter();
	}

	private static String row(ListAdapter adapter, int position) {
		ServiceInfoView row = (ServiceInfoView) adapter.getView(position, null, null);
		MopsiService service = row.getService();
		return service.getName() + " | " + ((TextView) row.findViewById(R.id.address)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.distance)).getText() + " | " + service.getRating() + " | "
				+ service.getType();
	}

	private static int drawn(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static GoogleMap map(Activity activity) {
		return ((MopsiCustomMapFragment) ((MopsiFragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
	}

	/** The page the pager shows. */
	private static View page(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewer);
		for (int i = 0; i < pager.getChildCount(); i++) {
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
		assertEquals("10 m", ((TextView) guide.findViewById(R.id.gpsView).findViewById(R.id.accuracy)).getText().toString());
		NetworkImageButton recommend = (NetworkImageButton) guide.findViewById(R.id.recommend);
		assertEquals(guide.getString(R.string.guide_recommend_button), recommend.getText().toString());
		recommend.performClick();
		ListAdapter results = results(guide);
		for (int i = 0; i < results.getCount(); i++) {
			System.out.println("row " + i + ": " + row(results, i));
		}
		assertEquals(6, results.getCount());
		assertEquals("Cafe Aurora | Market Square 2, Lakeside | 42 m | 4.5 | SERVICE", row(results, 0));
		assertEquals("Swimming Hall | Sport Street 1, Lakeside | 1.3 km | 2.0 | SERVICE", row(results, 5));
		View first = results.getView(0, null, null);
		assertEquals(R.drawable.score_one, drawn(first, R.id.star5));
		View last = results.getView(5, null, null);
		assertEquals(R.drawable.score_one, drawn(last, R.id.star2));
		assertEquals(R.drawable.score_zero, drawn(last, R.id.star3));
	}

	@Test
	public void searchesKeywordInAllThreeSourcesAndRemembersIt() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		AutoCompleteTextView keyword = (AutoCompleteTextView) guide.findViewById(R.id.keyword);
		NetworkImageButton search = (NetworkImageButton) guide.findViewById(R.id.recommend);
		keyword.setText("cafe");
		assertEquals(guide.getString(R.string.guide_search_button), search.getText().toString());
		search.performClick();
		ListAdapter results = results(guide);
		assertEquals(2, results.getCount());
		assertEquals("Cafe Aurora | Market Square 2, Lakeside | 42 m | 4.5 | SERVICE", row(results, 0));
		assertEquals("Campus Cafe | Campus Lane 4, Lakeside | 940 m | 0.0 | SERVICE", row(results, 1));

		keyword.setText("pizza");
		search.performClick();
		keyword.setText("cafe");
		search.performClick();
		assertEquals(Arrays.asList("cafe", "pizza"), DatabaseUtils.getHistoryKeywords(1));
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
		results.getView(1, null, null).performClick();
		Activity map = next(guide);
		GoogleMap google = map(map);
		View page = page(map);
		assertEquals("Pizzeria Napoli", ((ServiceInfoView) page).getService().getName());
		assertEquals("230 m", ((TextView) page.findViewById(R.id.distance)).getText().toString());
		Marker marker = google.getMarkers().get(google.getMarkers().size() - 1);
		assertEquals(62.60250, marker.getPosition().latitude, 1e-9);

		map.findViewById(R.id.navigate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Polyline line = google.getPolylines().get(google.getPolylines().size() - 1);
		assertEquals(2, line.getPoints().size());
		assertEquals(LAT, line.getPoints().get(0).latitude, 1e-9);
		assertEquals(62.60250, line.getPoints().get(1).latitude, 1e-9);

		View showLocation = map.findViewById(R.id.showLocation);
		showLocation.performClick();
		assertEquals(LAT, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		assertEquals(62.60250, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		assertEquals((LAT + 62.60250) / 2, google.getCameraTarget().latitude, 1e-9);

		// A fix without coordinates leaves no valid own position.
		feedLocation(LocationManager.GPS_PROVIDER, Double.NaN, Double.NaN);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Utils.getCurrentLocation().isValidLatLng();
			}
		}));
		map.findViewById(R.id.navigate).performClick();
		assertEquals(map.getString(R.string.location_is_not_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ratesServiceWithStars() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		guide.findViewById(R.id.recommend).performClick();
		final View row = results(guide).getView(2, null, null);
		assertEquals("City Library", ((ServiceInfoView) row).getService().getName());
		row.findViewById(R.id.stars).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return drawn(row, R.id.star4) == R.drawable.score_one;
			}
		}));
		assertEquals(R.drawable.score_zero, drawn(row, R.id.star5));
		assertEquals(guide.getString(R.string.rating_service_success), ShadowToast.getTextOfLatestToast());
		assertEquals(4.0, ((ServiceInfoView) row).getService().getRating(), 0);
	}

	@Test
	public void listsBusesNearbyAndShowsALine() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, LAT, LON);
		GuideActivity guide = guide(loggedIn());
		guide.findViewById(R.id.bus).performClick();
		ListAdapter results = results(guide);
		for (int i = 0; i < results.getCount(); i++) {
			System.out.println("bus " + i + ": " + bus(results.getView(i, null, null)));
		}
		results.getView(0, null, null).performClick();
		Activity map = next(guide);
		final GoogleMap google = map(map);
		System.out.println("bus page: " + bus(page(map)));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return google.getPolylines().size() > 0;
			}
		}));
		System.out.println("bus map: markers " + google.getMarkers().size() + " lines " + google.getPolylines().size()
				+ " points " + google.getPolylines().get(google.getPolylines().size() - 1).getPoints().size());
	}

	private static String bus(View row) {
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
