/*
 * Robolectric tests that drive the main screen through location status, address history, upload
 * behaviour on connectivity changes and the background service's notification. Location fixes are
 * injected through the shadow LocationManager, connectivity through a broadcast, and each test
 * then polls global state in Utils or the database with waitFor until the expected value appears
 * or a time limit passes. The tracking button's colour is checked by reading back the resource id
 * its icon drawable was created from. The main field holds the activity started by the current
 * test so the icon helper can reach its views.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.UIUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.models.HistoryLocation;
import com.weldania.fi.models.TrackingPoint;
import com.weldania.fi.service.MopsiLocationService.GpsStatusType;
import com.weldania.fi.service.MopsiSpiceService;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 16: the location service's statuses and address, network changes and the running notification. */
public class BackgroundJobsTest extends MopsiTestBase {

	/**
	 * Assigned by each test that starts the main screen; trackingIcon reads through it, so it must
	 * be set before that helper is called.
	 */
	private MainActivity main;

	/**
	 * Compares colours by drawable resource id rather than pixels, so a status can be checked
	 * against R.drawable constants such as menu_tracking_green.
	 */
	private int trackingIcon() {
		ImageView icon = (ImageView) main.findViewById(R.id.buttonTracking).findViewById(R.id.btnIcon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Hands waitFor a check of Utils.getGpsStatus with a 30000 ms limit; callers wrap the result
	 * in assertTrue, so a status never reached fails the test.
	 */
	private static boolean statusBecomes(final GpsStatusType status) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Utils.getGpsStatus() == status;
			}
		}, 30000);
	}

	/**
	 * The time stamp is set ageMillis in the past while the elapsed-realtime stamp is current, so
	 * the fix looks old only by its wall-clock time; with 3 * 60 * 1000 it is 180000 ms old.
	 */
	private static void feedOldFix(String provider, double lat, double lon, long ageMillis) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis() - ageMillis);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/**
	 * Switches the GPS and network providers together, so a test reaches the state where neither
	 * is available in one call.
	 */
	private static void setProviders(boolean enabled) {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}

	/**
	 * Starts with no fix (gray icon), feeds one GPS fix, then waits for the address lookup before
	 * checking the current address and the history list.
	 */
	@Test
	public void aGpsFixTurnsTrackingGreenAndItsAddressBecomesAHistoryRow() throws Exception {
		main = start(MainActivity.class);
		assertEquals(GpsStatusType.WAITING_FOR_GPS, Utils.getGpsStatus());
		assertEquals(R.drawable.menu_tracking_gray, trackingIcon());

		feedLocation(LocationManager.GPS_PROVIDER, 62.6013, 29.7634);
		assertTrue(statusBecomes(GpsStatusType.GPS_LOCATION));
		assertEquals(R.drawable.menu_tracking_green, trackingIcon());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Utils.isAddressUpdated();
			}
		}, 30000));
		assertEquals("Market Square 1, Lakeside", Utils.getCurrentAddress());

		// the chooser offers a fixed first row, then the stored addresses
		List<HistoryLocation> history = Utils.getHistoryLocations();
		// Two rows means the fixed row plus exactly one stored address; index 1 holds the new
		// fix's address and latitude.
		assertEquals(2, history.size());
		assertEquals("Market Square 1, Lakeside", history.get(1).getAddress());
		assertEquals(62.6013, history.get(1).getLatitude(), 1e-9);
	}

	@Test
	public void statusFollowsProviderAgeAndAChosenHistoryRow() throws Exception {
		main = start(MainActivity.class);
		// A network-only fix gives NETWORK_LOCATION and the yellow icon.
		feedLocation(LocationManager.NETWORK_PROVIDER, 62.6013, 29.7634);
		assertTrue(statusBecomes(GpsStatusType.NETWORK_LOCATION));
		assertEquals(R.drawable.menu_tracking_yellow, trackingIcon());

		feedLocation(LocationManager.GPS_PROVIDER, 62.6013, 29.7634);
		assertTrue(statusBecomes(GpsStatusType.GPS_LOCATION));
		// While a GPS fix is held, a later network fix at another point must change neither the
		// status nor the current latitude; the looper is idled first so that fix has been
		// delivered before the assertions.
		feedLocation(LocationManager.NETWORK_PROVIDER, 62.614, 29.802);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GpsStatusType.GPS_LOCATION, Utils.getGpsStatus());
		assertEquals(62.6013, Utils.getCurrentLocation().getLatLng().latitude, 1e-9);

		// A GPS fix stamped three minutes old must move the status to EXPIRED_LOCATION and the
		// icon to orange.
		feedOldFix(LocationManager.GPS_PROVIDER, 62.6013, 29.7634, 3 * 60 * 1000);
		assertTrue(statusBecomes(GpsStatusType.EXPIRED_LOCATION));
		assertEquals(R.drawable.menu_tracking_orange, trackingIcon());

		// Disabling both providers gives DISABLED, shown with the same gray icon as waiting for a
		// fix.
		setProviders(false);
		assertTrue(statusBecomes(GpsStatusType.DISABLED));
		assertEquals(R.drawable.menu_tracking_gray, trackingIcon());

		// Stored straight into the database so the chooser lists it after its fixed first row.
		HistoryLocation harbour = new HistoryLocation();
		harbour.setLatitude(62.595);
		harbour.setLongitude(29.769);
		harbour.setAddress("Harbour Quay 3, Lakeside");
		harbour.setTimestamp(System.currentTimeMillis());
		harbour.insert();
		UIUtils.showHistoryLocations(main, null);
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's list is taken as the first child of its view; position 1 is the stored
		// address because position 0 is the fixed row.
		ListView rows = (ListView) ((ViewGroup) shadowOf(chooser).getView()).getChildAt(0);
		assertEquals("Harbour Quay 3, Lakeside", rows.getItemAtPosition(1));
		// Choosing the row sets a corrected location whose address and latitude replace the
		// current ones.
		rows.performItemClick(null, 1, 1);
		assertTrue(statusBecomes(GpsStatusType.CORRECTED_LOCATION));
		assertEquals("Harbour Quay 3, Lakeside", Utils.getCurrentAddress());
		assertEquals(62.595, Utils.getCurrentLocation().getLatLng().latitude, 1e-9);
		// Re-enabling the providers must not replace the corrected status; this is checked at
		// once, without waiting.
		setProviders(true);
		assertEquals(GpsStatusType.CORRECTED_LOCATION, Utils.getGpsStatus());
	}

	/**
	 * Idling the main looper after the broadcast lets receivers on the main thread run before the
	 * helper returns.
	 */
	private static void connectivity(boolean lost) {
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void storePoint(long time) {
		TrackingPoint point = new TrackingPoint();
		point.setUserid(1);
		point.setLatitude(62.6013);
		point.setLongitude(29.7634);
		point.setStarttime(time);
		point.insert();
	}

	/**
	 * Counts only user 1's stored points and succeeds when the count equals count exactly, within
	 * millis.
	 */
	private static boolean pointsLeft(final int count, long millis) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.getTrackingPoints(1).size() == count;
			}
		}, millis);
	}

	@Test
	public void routeUploadsStopWithTheNetworkAndRestartWithIt() throws Exception {
		// Remembered credentials make the main screen log in by itself; the profile button showing
		// the username marks the login as finished.
		Settings.setUsername("anna");
		Settings.setPassword("anna123");
		Settings.setRememberUser(true);
		main = start(MainActivity.class);
		final NetworkImageButton profile = (NetworkImageButton) main.findViewById(R.id.buttonProfile);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "anna".equals(profile.getText().toString());
			}
		}, 30000));

		// With connectivity reported lost, both stored points must still be there after 2500 ms.
		connectivity(true);
		long now = System.currentTimeMillis();
		storePoint(now);
		storePoint(now + 1000);
		assertTrue(pointsLeft(2, 0));
		assertTrue(!pointsLeft(0, 2500));

		// With online_mode off, a restored connection must still leave the points unsent.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("online_mode", false).commit();
		connectivity(false);
		assertTrue(!pointsLeft(0, 2500));

		// Only with online_mode on and the connection restored do all points leave the database
		// within 30 s.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("online_mode", true).commit();
		connectivity(false);
		assertTrue(pointsLeft(0, 30000));
	}

	/**
	 * The notification must carry the app title and running text, FLAG_NO_CLEAR, and a content
	 * intent that opens MainActivity with ACTION_MAIN.
	 */
	@Test
	public void theSpiceServiceNotificationSaysTheAppRunsAndOpensTheMainScreen() throws Exception {
		main = start(MainActivity.class);
		Notification note = Robolectric.buildService(MopsiSpiceService.class).create().get().createDefaultNotification();
		assertEquals("Mopsi", shadowOf(note).getContentTitle().toString());
		assertEquals(main.getString(R.string.app_is_running), shadowOf(note).getContentText().toString());
		assertTrue((note.flags & Notification.FLAG_NO_CLEAR) != 0);
		Intent opens = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, opens.getAction());
	}
}
