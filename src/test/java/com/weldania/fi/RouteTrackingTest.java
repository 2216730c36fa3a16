package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Polyline;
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

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RouteTrackingTest extends MopsiTestBase {

	private static final double[][] PATH = {{62.60100, 29.76400}, {62.60130, 29.76500}, {62.60160, 29.76600},
			{62.60190, 29.76700}};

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
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.settings_tracking_delay_key), "0").commit();
		MainActivity main = loggedIn();
		main.findViewById(R.id.buttonTracking).performClick();
		TrackingActivity tracking = (TrackingActivity) next(main);
		Button button = (Button) tracking.findViewById(R.id.start);
		button.performClick();
		assertEquals(tracking.getString(R.string.waiting_for_gps), button.getText().toString());
		List<TrackingFlag> flags = DatabaseUtils.getTrackingFlag(1);
		assertEquals(1, flags.size());
		assertEquals("start", flags.get(0).getFlag());
		assertEquals("false", flags.get(0).getPublish());

		GeoRoute route = MopsiApplication.getTrackingService().getCurrentRoute();
		walk(route);
		assertEquals(tracking.getString(R.string.tracking_stop_button), button.getText().toString());
		ImageView icon = (ImageView) main.findViewById(R.id.buttonTracking).findViewById(R.id.btnIcon);
		assertEquals(R.drawable.menu_tracking_green, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Polyline line = lastLine(tracking);
		assertEquals(Color.RED, line.getColor());
		assertEquals(PATH.length, line.getPoints().size());
		assertEquals(PATH[PATH.length - 1][1], line.getPoints().get(PATH.length - 1).longitude, 1e-9);
		assertEquals(FormatUtils.formatDistance(route.getDistance()),
				((TextView) tracking.findViewById(R.id.distance)).getText().toString());
		System.out.println("tracking screen: " + ((TextView) tracking.findViewById(R.id.time)).getText() + " | "
				+ ((TextView) tracking.findViewById(R.id.distance)).getText() + " | "
				+ ((TextView) tracking.findViewById(R.id.speed)).getText() + " | points " + line.getPoints().size());

		final long lastFix = route.getGeoLocations().get(PATH.length - 1).getStarttime();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() / 1000 > lastFix / 1000;
			}
		});
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(MopsiApplication.getTrackingService().isTracking());
		assertEquals(tracking.getString(R.string.tracking_start_button), button.getText().toString());

		final Button published = button;
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.getTrackingPoints(1).isEmpty() && DatabaseUtils.getTrackingFlag(1).isEmpty()
						&& shadowOf(published.getBackground()).getCreatedFromResId() == R.drawable.tracking_button_facebook_uploaded;
			}
		}));
		System.out.println("server: " + server.getStore().snapshot().getAsJsonArray("users").get(0));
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
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1/1".equals(pageNumber.getText().toString())
						&& ((TextView) gallery.findViewById(R.id.routeDescription)).getText().length() > 0;
			}
		}));
		Polyline shown = lastLine(gallery);
		System.out.println("gallery: " + pageNumber.getText() + " | "
				+ ((TextView) gallery.findViewById(R.id.routeDescription)).getText() + " | points " + shown.getPoints().size());
		assertEquals(PATH.length, shown.getPoints().size());
		assertEquals(Color.RED, shown.getColor());
	}
}
