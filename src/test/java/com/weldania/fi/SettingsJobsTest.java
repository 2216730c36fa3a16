/*
 * Drives the settings and about screens from the main screen under Robolectric. Helpers tap
 * preference rows, pick list entries from their dialogs, and type into the tracking delay dialog.
 * The tests check what each choice stores, what the settings and other screens show afterwards,
 * and how offline mode holds uploads. Every helper idles the main looper after acting, so dialogs
 * and preference changes have settled before the test reads them. openSettings must run first in
 * each test but the about one, since it sets main, which later steps use to return to the main
 * screen.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weldania.fi.activity.AboutActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.activity.SettingsActivity;
import com.weldania.fi.activity.TrackingActivity;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.models.TrackingPoint;
import com.google.android.gms.maps.GoogleMap;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 16: settings and the about screen, from the main screen. */
public class SettingsJobsTest extends MopsiTestBase {

	/**
	 * Set by openSettings, and by the about test, so later steps can return to the main screen.
	 */
	private MainActivity main;

	private SettingsActivity openSettings() {
		main = start(MainActivity.class);
		main.findViewById(R.id.buttonSettings).performClick();
		return (SettingsActivity) next(main);
	}

	/** Taps a preference row as a user would. */
	private static void tap(SettingsActivity settings, int keyId) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The root adapter holds every row the screen lists; the instanceof check below skips any
		// item that is not a Preference.
		ListAdapter rows = screen.getRootAdapter();
		String key = settings.getString(keyId);
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				// Clicks the row at its adapter position as the list would; no view or parent is
				// needed for a preference row.
				screen.onItemClick(null, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the test when no row carries the key, instead of silently doing nothing.
		throw new AssertionError("no preference " + key);
	}

	/** Taps a list preference and picks an entry from its dialog. */
	private static void pick(SettingsActivity settings, int keyId, String entry) {
		tap(settings, keyId);
		ListPreference list = (ListPreference) settings.findPreference(settings.getString(keyId));
		// The dialog item clicked is the entry's index among the list's values, so the entry must
		// be one of those values; otherwise the index is -1.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list.findIndexOfValue(entry));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the tracking delay's dialog and presses OK. */
	private static void typeDelay(SettingsActivity settings, String text) {
		tap(settings, R.string.settings_tracking_delay_key);
		EditTextPreference delay = (EditTextPreference) settings.findPreference(settings.getString(R.string.settings_tracking_delay_key));
		// Sets the dialog's text field; the value is stored only when OK is pressed below.
		delay.getEditText().setText(text);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CharSequence summary(SettingsActivity settings, int keyId) {
		// Reads the summary the preference currently shows, which tests compare with the chosen
		// value.
		return settings.findPreference(settings.getString(keyId)).getSummary();
	}

	private static void resume(Activity screen) {
		// A pause then a resume runs the screen's onResume again, where it picks up changed
		// settings such as the language.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
	}

	@Test
	public void eachSettingIsSavedAndShownAgainOnANewScreen() throws Exception {
		SettingsActivity settings = openSettings();
		// Each setting is changed as a user would; the two checkbox taps each toggle their value
		// once.
		pick(settings, R.string.settings_share_photos_key, "No");
		pick(settings, R.string.settings_share_routes_key, "Facebook");
		pick(settings, R.string.settings_map_type_key, "Satellite");
		tap(settings, R.string.settings_notifications_key);
		tap(settings, R.string.settings_store_photo_to_phone_key);
		typeDelay(settings, "5");
		assertEquals("No", summary(settings, R.string.settings_share_photos_key));
		assertEquals("5s", summary(settings, R.string.settings_tracking_delay_key));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// The list choices are stored as int indexes: "No" as 0, "Facebook" as 2, "Satellite" as
		// 1.
		assertEquals(0, prefs.getInt("share_photos", -1));
		assertEquals(2, prefs.getInt("share_routes", -1));
		assertEquals(1, prefs.getInt("map_type", -1));
		settings.finish();

		// A fresh settings screen must read the stored values back into its summaries and
		// checkboxes.
		settings = openSettings();
		assertEquals(Settings.SHAREMODE.NO, Settings.sharePhotosMode());
		assertEquals(Settings.SHAREMODE.FACEBOOK, Settings.shareRoutesMode());
		assertEquals("No", summary(settings, R.string.settings_share_photos_key));
		assertEquals("Facebook", summary(settings, R.string.settings_share_routes_key));
		assertEquals("Satellite", summary(settings, R.string.settings_map_type_key));
		assertEquals("5s", summary(settings, R.string.settings_tracking_delay_key));
		// One tap left notifications and storing photos to the phone both off.
		assertFalse(((CheckBoxPreference) settings.findPreference("notifications")).isChecked());
		assertFalse(Settings.enableNotifications());
		assertFalse(Settings.storePhotoToPhone());
		pick(settings, R.string.settings_share_photos_key, "Always ask");
		assertEquals(Settings.SHAREMODE.ASK_ALWAYS, Settings.sharePhotosMode());

		main.findViewById(R.id.buttonTracking).performClick();
		TrackingActivity tracking = (TrackingActivity) next(main);
		MopsiCustomMapFragment map = (MopsiCustomMapFragment) tracking.getSupportFragmentManager().findFragmentById(R.id.map);
		// The tracking screen's map opens in the satellite type picked in settings.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMap().getMapType());
	}

	@Test
	public void aTrackingDelayThatIsNoWholeNumberFallsBackToTwo() throws Exception {
		SettingsActivity settings = openSettings();
		typeDelay(settings, "7");
		// A whole number is kept as typed.
		assertEquals("7", Settings.trackingDelay());
		// Letters, a negative number and empty text each fall back to "2", both in the summary and
		// in the stored delay; the typed text is the assert message so a failure names the input.
		for (String typed : new String[] { "abc", "-3", "" }) {
			typeDelay(settings, typed);
			assertEquals(typed, "2s", summary(settings, R.string.settings_tracking_delay_key));
			assertEquals(typed, "2", Settings.trackingDelay());
		}
		// Leaves an invalid delay in place so tracking has to run with it.
		typeDelay(settings, "abc");
		// the route timer parses the delay on each tick
		MopsiApplication.getTrackingService().startTracking();
		// The condition never holds, so this only lets 1500 ms of timer ticks pass; tracking must
		// still be running after them.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return false;
			}
		}, 1500);
		assertTrue(MopsiApplication.getTrackingService().isTracking());
		MopsiApplication.getTrackingService().stopTracking(false);
	}

	@Test
	public void languageFollowsOnEachScreensNextResume() throws Exception {
		SettingsActivity settings = openSettings();
		// Finnish is stored as the int 1; the main screen changes only when it resumes.
		pick(settings, R.string.settings_language_key, "Finnish");
		assertEquals(Settings.LANGUAGE.FINNISH, Settings.language());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app()).getInt("language", -1));
		resume(main);
		// "Opas" is the guide button's label in Finnish; switching back to English restores
		// "Guide".
		assertEquals("Opas", ((NetworkImageButton) main.findViewById(R.id.buttonGuide)).getText().toString());

		resume(settings);
		pick(settings, R.string.settings_language_key, "English");
		assertEquals(Settings.LANGUAGE.ENGLISH, Settings.language());
		resume(main);
		assertEquals("Guide", ((NetworkImageButton) main.findViewById(R.id.buttonGuide)).getText().toString());
	}

	private boolean profileShows(final String text) throws Exception {
		// Waits up to 30 s for the profile button to show the given text.
		final NetworkImageButton profile = (NetworkImageButton) main.findViewById(R.id.buttonProfile);
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(profile.getText().toString());
			}
		}, 30000);
	}

	private static boolean routePointsLeft(final int count, long millis) throws Exception {
		// True once user 1 has exactly count points stored locally, waiting up to millis.
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.getTrackingPoints(1).size() == count;
			}
		}, millis);
	}

	@Test
	public void offlineModeIsFollowedByTheMainScreenAndHoldsUploads() throws Exception {
		Settings.setUsername("anna");
		Settings.setPassword("anna123");
		Settings.setRememberUser(true);
		SettingsActivity settings = openSettings();
		// The remembered login must finish before going offline, shown by the profile button
		// showing the username.
		assertTrue(profileShows("anna"));
		// Tapping the online mode row toggles it, here from on to off.
		tap(settings, R.string.settings_online_mode_key);
		assertFalse(Settings.isOnlineMode());
		// Stores two local points for user 1, 1 s and 2 s after now, as if recorded while offline.
		for (long time = 1000; time <= 2000; time += 1000) {
			TrackingPoint point = new TrackingPoint();
			point.setUserid(1);
			point.setLatitude(62.6013);
			point.setLongitude(29.7634);
			point.setStarttime(System.currentTimeMillis() + time);
			point.insert();
		}
		resume(main);
		// After resuming, the main screen shows its offline label, and the guide and friends
		// buttons answer with toasts.
		assertEquals(main.getString(R.string.main_button_offline_data), ((NetworkImageButton) main.findViewById(R.id.buttonProfile)).getText().toString());
		main.findViewById(R.id.buttonGuide).performClick();
		assertEquals(main.getString(R.string.guide_not_available_offline), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.buttonFriends).performClick();
		assertEquals(main.getString(R.string.friends_not_available_offline), ShadowToast.getTextOfLatestToast());
		// Offline, the points must still be there after 2.5 s, so nothing was uploaded.
		assertFalse(routePointsLeft(0, 2500));
		// Queues a photo with a 64 by 48 JPEG through the photo upload test's helpers while still
		// offline.
		PhotoUploadTest.JpegCamera.picture = PhotoUploadTest.jpeg(64, 48);
		PhotoUploadTest.queue("Pier", 0);

		// Turning online mode back on must send both points within 30 s and the queued photo as
		// well.
		tap(settings, R.string.settings_online_mode_key);
		assertTrue(Settings.isOnlineMode());
		assertTrue(routePointsLeft(0, 30000));
		// the photo queued offline goes up too
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().snapshot().getAsJsonArray("photos").size() == 1;
			}
		}));
		resume(main);
		// Once back online, the profile button shows the username again after a resume.
		assertEquals("anna", ((NetworkImageButton) main.findViewById(R.id.buttonProfile)).getText().toString());
	}

	@Test
	public void aboutScreenSaysWhatTheAppIsAndItsVersion() throws Exception {
		main = start(MainActivity.class);
		main.findViewById(R.id.aboutButton).performClick();
		AboutActivity about = (AboutActivity) next(main);
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_text)).getText().toString());
		// The about screen shows its text resource, the version label "Version 1.0" and the title
		// "About".
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertEquals("About", about.getTitle().toString());
	}
}
