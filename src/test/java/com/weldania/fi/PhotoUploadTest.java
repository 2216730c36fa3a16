/*
 * Tests taking a photo with a shadowed camera, then describing, placing, aiming and uploading it,
 * and managing the offline upload queue. JpegCamera replaces the device camera so that takePicture
 * hands the app prepared JPEG bytes. takePhoto drives the camera screen through its
 * ActivityController and the capture screen through its fake surface, leaving a pending photo in
 * MopsiCameraManager. Each test then uploads, saves or drops that photo and checks the upload
 * service's queue count, the local database, files on disk and the server store, which it reads
 * through reflection. The @Before method clears the camera manager, the test history rows and
 * queued photos, and resets the camera bytes, because these outlive a single test.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.weldania.fi.activity.CameraActivity;
import com.weldania.fi.activity.LoginActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.activity.SurfaceCameraActivity;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.models.CameraPhoto;
import com.weldania.fi.service.MopsiCameraManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, job 11: take a photo, describe and place it, queue and upload it. */
@Config(shadows = PhotoUploadTest.JpegCamera.class)
public class PhotoUploadTest extends MopsiTestBase {

	/** The device camera: hands the app the JPEG bytes a sensor would deliver. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		static byte[] picture;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback is used, and it runs synchronously inside takePicture, so the
			// capture click finishes the capture screen before performClick returns.
			jpeg.onPictureTaken(picture, null);
		}
	}

	/**
	 * The camera screen's controller is kept so that endCamera can take it through pause, stop and
	 * destroy after each test.
	 */
	private ActivityController<CameraActivity> camera;

	@Before
	public void noPendingPhoto() throws Exception {
		// The camera manager holds the pending photo statically, so a photo left from an earlier
		// test would otherwise still be pending.
		MopsiCameraManager.reset();
		DatabaseUtils.deleteDescriptions(1, "Harbour at dusk");
		DatabaseUtils.deleteDescriptions(1, "Old mill");
		// Any photo still queued for user 1 is deleted, so the queue counts in these tests start
		// from zero.
		for (CameraPhoto left : DatabaseUtils.getPhotos(1)) {
			left.delete();
		}
		JpegCamera.picture = jpeg(640, 480);
	}

	@After
	public void endCamera() {
		if (camera != null) {
			try {
				// This throws if the app has already finished or destroyed the screen, and that
				// case is ignored.
				camera.pause().stop().destroy();
			} catch (RuntimeException alreadyEnded) {
				// finished by the app
			}
		}
	}

	/**
	 * Builds a solid orange image of the given size and encodes it as JPEG with ImageIO; the tests
	 * check the decoded width of these images.
	 */
	static byte[] jpeg(int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Stores the credentials with remember-user on before MainActivity starts, so the app logs
	 * itself in, and waits until it has. A null user skips both steps and leaves the app logged
	 * out.
	 */
	static MainActivity startLoggedIn(String user) throws Exception {
		if (user != null) {
			Settings.setUsername(user);
			Settings.setPassword(user + "123");
			Settings.setRememberUser(true);
		}
		MainActivity main = start(MainActivity.class);
		if (user != null) {
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Utils.isUserLogged();
				}
			}));
		}
		return main;
	}

	/** Main camera button, then the camera screen shoots; returns the camera screen showing the photo. */
	private CameraActivity takePhoto(MainActivity main) throws Exception {
		main.findViewById(R.id.buttonCamera).performClick();
		// The click only records the started intent; it is checked for the camera screen and then
		// used to build that screen with its own controller, so the test controls its lifecycle.
		Intent cameraIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
		camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup();
		CameraActivity screen = camera.get();

		// The capture request is read with peek so it stays available for receiveResult below,
		// while next() opens the capture screen.
		Intent shootIntent = shadowOf(screen).peekNextStartedActivityForResult().intent;
		SurfaceCameraActivity shoot = (SurfaceCameraActivity) next(screen);
		ViewGroup holder = (ViewGroup) shoot.findViewById(R.id.cameraView);
		SurfaceView surface = (SurfaceView) holder.getChildAt(0);
		SurfaceHolder fake = shadowOf(surface).getFakeSurfaceHolder();
		// Robolectric never creates a real surface, so the holder's callbacks are called by hand
		// with a 480 by 640 size to let the preview start.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(fake);
			callback.surfaceChanged(fake, 0, 480, 640);
		}
		shoot.findViewById(R.id.capture).performClick();
		assertTrue(shoot.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shoot).getResultCode());

		// The camera screen is paused and stopped, given the capture screen's OK result, then
		// restarted and resumed, as when the user returns from the capture screen.
		camera.pause().stop();
		shadowOf(screen).receiveResult(shootIntent, Activity.RESULT_OK, null);
		camera.restart().resume();
		return screen;
	}

	/**
	 * Reads the server store's private photos map and returns its value at the given index in the
	 * map's iteration order, which the tests treat as upload order. An index past the end throws.
	 */
	static Object serverPhoto(MopsiTestBase test, int index) throws Exception {
		Field f = test.server.getStore().getClass().getDeclaredField("photos");
		f.setAccessible(true);
		return ((Map<?, ?>) f.get(test.server.getStore())).values().toArray()[index];
	}

	/**
	 * getDeclaredField finds only fields declared on the object's own class, not inherited ones.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void takesDescribesAimsAndUploadsAPhoto() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		MainActivity main = startLoggedIn("anna");
		// History rows are inserted in this order, and the suggestion list below shows them newest
		// first, so Old mill comes before Harbour at dusk.
		for (String earlier : new String[] {"Harbour at dusk", "Old mill"}) {
			com.weldania.fi.models.HistoryDescription row = new com.weldania.fi.models.HistoryDescription();
			row.setDescription(earlier);
			row.setUserid(1);
			row.insert();
		}
		CameraActivity screen = takePhoto(main);
		android.widget.ListAdapter suggestions = ((android.widget.AutoCompleteTextView) screen.findViewById(R.id.description)).getAdapter();
		assertEquals("Old mill", suggestions.getItem(0));
		assertEquals("Harbour at dusk", suggestions.getItem(1));

		String path = MopsiCameraManager.getCurrentImage();
		assertTrue(new File(path).length() > 0);
		CameraPhoto photo = MopsiCameraManager.getGeoPhoto();
		assertEquals(62.6010, photo.getLatitude(), 1e-9);
		// With a GPS fix, the pending photo takes its position from that fix and records gps as
		// how the position was found.
		assertEquals("gps", photo.getValid());

		GoogleMap map = ((MopsiCustomMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		// Dragging the single marker moves the photo's own position to where the marker is
		// dropped.
		map.drag(map.getMarkers().get(0), new LatLng(62.6020, 29.7640));
		assertEquals(62.6020, photo.getLatitude(), 1e-9);
		// A click due east of the marker at the same latitude aims the photo: the direction
		// becomes 90 degrees, and no second marker is added.
		map.click(new LatLng(62.6020, 29.7700));
		assertEquals(90.0, photo.getDirection(), 1e-6);
		assertEquals(1, map.getMarkers().size());
		Polyline line = map.getPolylines().get(map.getPolylines().size() - 1);
		// The newest polyline's second point is at longitude 29.7680, halfway between the marker
		// at 29.7640 and the click at 29.7700.
		assertEquals(29.7680, line.getPoints().get(1).longitude, 1e-9);

		TextView description = (TextView) screen.findViewById(R.id.description);
		description.setText("Harbour at dusk");
		// With ask-always sharing, upload first opens a choice dialog; choosing item 0 makes the
		// stored photo public.
		Settings.setSharePhotosMode(Settings.SHAREMODE.ASK_ALWAYS);
		int before = Utils.getLoginUser().getPhotoCount();
		screen.findViewById(R.id.upload).performClick();
		AlertDialog publish = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(publish);
		shadowOf(publish).clickOnItem(0);
		assertTrue(screen.isFinishing());

		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MopsiApplication.getUploadPhotoService().getUploadingCount() == 0;
			}
		}));
		assertEquals(app().getString(R.string.uploading_photo_success), ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, Utils.getLoginUser().getPhotoCount());
		// The camera file stays on the phone because storing photos on the phone is on by default.
		assertTrue(new File(path).exists()); // "Store photos on the phone" is on by default
		assertTrue(DatabaseUtils.getPhotos(Utils.getLoginUser().getUserid()).isEmpty());
		// After upload, the description just used heads the history list, ahead of Old mill.
		assertEquals(java.util.Arrays.asList("Harbour at dusk", "Old mill"), DatabaseUtils.getHistoryDescriptions(1).subList(0, 2));

		Object stored = serverPhoto(this, 0);
		// Owner 1 is the first test account, the one logged in.
		assertEquals(1, field(stored, "owner"));
		assertEquals("Harbour at dusk", field(stored, "description"));
		assertEquals(true, field(stored, "publish"));
		assertEquals(62.6020, (Double) field(stored, "lat"), 1e-9);
		assertEquals(29.7640, (Double) field(stored, "lon"), 1e-9);
		assertEquals(90.0, (Double) field(stored, "direction"), 1e-6);
	}

	/**
	 * Uploading while logged out opens login and keeps the pending photo, without an owner, and
	 * without queuing it. After logging in, a second upload sends it as the new user's photo.
	 */
	@Test
	public void loggedOutUploadOpensLoginAndKeepsThePhoto() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		CameraActivity screen = takePhoto(startLoggedIn(null));
		String path = MopsiCameraManager.getCurrentImage();
		((TextView) screen.findViewById(R.id.description)).setText("Pier");
		screen.findViewById(R.id.upload).performClick();

		Activity login = next(screen);
		assertTrue(login instanceof LoginActivity);
		assertFalse(screen.isFinishing());
		assertTrue(MopsiCameraManager.hasPhoto());
		// A user id of -1 marks a photo that has no owner yet.
		assertEquals(-1, MopsiCameraManager.getGeoPhoto().getUserid());
		assertTrue(new File(path).exists());
		assertEquals(0, MopsiApplication.getUploadPhotoService().getUploadingCount());

		// after logging in, the kept photo is uploaded as the logged-in user's
		((TextView) login.findViewById(R.id.username)).setText("bruno");
		((TextView) login.findViewById(R.id.password)).setText("bruno123");
		login.findViewById(R.id.sign_in_button).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Utils.isUserLogged();
			}
		}));
		// The no-sharing mode is set before the second upload, so publishing is off and no sharing
		// dialog comes up.
		Settings.setSharePhotosMode(Settings.SHAREMODE.NO);
		screen.findViewById(R.id.upload).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().snapshot().getAsJsonArray("photos").size() == 1
						&& MopsiApplication.getUploadPhotoService().getUploadingCount() == 0;
			}
		}));
		// Owner 2 is the account that logged in, not the owner the photo had when it was taken.
		assertEquals(2, field(serverPhoto(this, 0), "owner"));
		assertEquals("Pier", field(serverPhoto(this, 0), "description"));
	}

	/**
	 * Without a location fix the photo has no position, so upload asks the user to pick one.
	 * Cancelling keeps the photo; picking the first place from the history uploads it there.
	 */
	@Test
	public void withoutAFixTheHistoryChooserPlacesThePhotoAndCancelKeepsIt() throws Exception {
		Settings.setSharePhotosMode(Settings.SHAREMODE.NO);
		CameraActivity screen = takePhoto(startLoggedIn("anna"));
		// No fix was fed, so the photo's latitude is NaN rather than zero.
		assertTrue(Double.isNaN(MopsiCameraManager.getGeoPhoto().getLatitude()));

		screen.findViewById(R.id.upload).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dialog's dismissal work run before the toast and the
		// photo state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app().getString(R.string.location_is_unknown), ShadowToast.getTextOfLatestToast());
		assertTrue(MopsiCameraManager.hasPhoto());
		assertNotNull(MopsiCameraManager.getGeoPhoto());
		assertFalse(screen.isFinishing());
		assertEquals(0, MopsiApplication.getUploadPhotoService().getUploadingCount());

		screen.findViewById(R.id.upload).performClick();
		chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The places list is the first child of the chooser dialog's view.
		ListView places = (ListView) ((ViewGroup) shadowOf(chooser).getView()).getChildAt(0);
		assertEquals("Sample Street 1, Exampletown", places.getAdapter().getItem(0));
		shadowOf(places).performItemClick(0);
		assertTrue(screen.isFinishing());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MopsiApplication.getUploadPhotoService().getUploadingCount() == 0;
			}
		}));
		Object stored = serverPhoto(this, 0);
		// The chosen place gives the stored latitude, and publish stays false because the sharing
		// mode is no.
		assertEquals(62.5980945, (Double) field(stored, "lat"), 1e-9);
		assertEquals(false, field(stored, "publish"));
	}

	/**
	 * An empty picture cannot be uploaded: it is queued once, then dropped with a failure toast,
	 * its file deleted and nothing reaching the server.
	 */
	@Test
	public void aDamagedPhotoIsDropped() throws Exception {
		// The camera hands over zero bytes, so the saved photo file is empty.
		JpegCamera.picture = new byte[0];
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		Settings.setSharePhotosMode(Settings.SHAREMODE.FACEBOOK);
		final MainActivity main = startLoggedIn("anna");
		CameraActivity screen = takePhoto(main);
		String path = MopsiCameraManager.getCurrentImage();
		screen.findViewById(R.id.upload).performClick();
		// The photo is queued right away, and the failure comes only once the service tries to
		// send it.
		assertEquals(1, MopsiApplication.getUploadPhotoService().getUploadingCount());

		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MopsiApplication.getUploadPhotoService().getUploadingCount() == 0;
			}
		}));
		assertEquals(app().getString(R.string.uploading_photo_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(path).exists());
		assertTrue(DatabaseUtils.getPhotos(1).isEmpty());
		assertEquals(0, server.getStore().snapshot().getAsJsonArray("photos").size());
	}

	/** Anna, who logged in online before, starts the app in offline mode. */
	private MainActivity startOffline() throws Exception {
		// The online-mode preference is turned off, and the user id and confirmation are set
		// beforehand, so the app starts offline yet knows the user. The profile button then shows
		// the offline-data label.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.settings_online_mode_key), false).commit();
		Settings.setUserid(1);
		Settings.setUserIsConfirmed(true);
		MainActivity main = startLoggedIn("anna");
		assertEquals(app().getString(R.string.main_button_offline_data),
				((com.weldania.fi.custom.NetworkImageButton) main.findViewById(R.id.buttonProfile)).getText().toString());
		return main;
	}

	/**
	 * Queues a photo for user 1 like an upload but without waiting, unpublished, at a fixed
	 * position and with the current camera bytes. The returned photo gives tests its file name and
	 * timestamp.
	 */
	static CameraPhoto queue(String description, long secondsAgo) throws Exception {
		CameraPhoto photo = new CameraPhoto();
		photo.setTimestamp(System.currentTimeMillis() / 1000 - secondsAgo);
		photo.setFilename(Utils.photoPath(photo.getTimestamp()));
		new File(photo.getFilename()).getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(photo.getFilename());
		out.write(JpegCamera.picture);
		out.close();
		photo.setUserid(1);
		photo.setDescription(description);
		photo.setLatitude(62.6000);
		photo.setLongitude(29.7600);
		photo.setPublish(false);
		MopsiApplication.getUploadPhotoService().addUploadingPhoto(photo);
		return photo;
	}

	private static String info(Activity uploading) {
		return ((TextView) uploading.findViewById(R.id.info)).getText().toString();
	}

	/**
	 * Offline, photos are only saved to the queue; the queue screen deletes one photo, shows and
	 * clears the stored route, then sends the rest when the app is back online.
	 */
	@Test
	public void offlineQueueIsManagedAndSentWhenBackOnline() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		Settings.setSharePhotosMode(Settings.SHAREMODE.NO);
		MainActivity main = startOffline();
		CameraActivity screen = takePhoto(main);
		TextView save = (TextView) screen.findViewById(R.id.upload);
		// Offline, the upload button is labelled save.
		assertEquals(app().getString(R.string.save), save.getText().toString());
		((TextView) screen.findViewById(R.id.description)).setText("Offline shore");
		File shore = new File(MopsiCameraManager.getCurrentImage());
		save.performClick();
		assertTrue(screen.isFinishing());
		File forest = new File(queue("Offline forest", 3600).getFilename());
		File bay = new File(queue("Offline bay", 7200).getFilename());
		// The count is three: the photo just saved plus the two queued directly.
		assertEquals(3, MopsiApplication.getUploadPhotoService().getUploadingCount());

		main.findViewById(R.id.buttonProfile).performClick();
		final Activity uploading = next(main);
		assertEquals("3 photos waiting for upload", info(uploading));
		uploading.findViewById(R.id.upload).performClick();
		// Pressing upload while still offline leaves all three photos waiting.
		assertEquals(3, MopsiApplication.getUploadPhotoService().getUploadingCount());
		uploading.findViewById(R.id.delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 photos waiting for upload", info(uploading));
		// The test does not check which photo the delete removed, only that exactly one of the
		// three files is now gone.
		assertEquals(2, (shore.exists() ? 1 : 0) + (forest.exists() ? 1 : 0) + (bay.exists() ? 1 : 0)); // the deleted one's file goes

		for (int i = 0; i < 3; i++) {
			com.weldania.fi.models.TrackingPoint point = new com.weldania.fi.models.TrackingPoint();
			point.setUserid(1);
			// The three points step 0.001 degrees north from 62.600, giving a route of three
			// points.
			point.setLatitude(62.600 + i * 0.001);
			point.setLongitude(29.760);
			point.insert();
		}
		uploading.findViewById(R.id.route).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MopsiCustomMapFragment map = (MopsiCustomMapFragment) ((android.support.v4.app.FragmentActivity) uploading)
				.getSupportFragmentManager().findFragmentById(R.id.map);
		assertFalse(map.isHidden());
		TextView label = (TextView) uploading.findViewById(R.id.locationText);
		assertEquals("3 tracking points stored", label.getText().toString());
		Polyline route = map.getMap().getPolylines().get(map.getMap().getPolylines().size() - 1);
		assertEquals(3, route.getPoints().size());
		int lines = map.getMap().getPolylines().size();
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(uploading); // the camera between
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(uploading);
		// After pause and resume the polyline count is unchanged, so the route is shown again and
		// not drawn twice.
		assertEquals(lines, map.getMap().getPolylines().size()); // the line shows again
		assertEquals(3, map.getMap().getPolylines().get(lines - 1).getPoints().size());
		uploading.findViewById(R.id.deleteAll).performClick();
		// While the route is shown, delete-all clears the tracking points, and the two queued
		// photos stay.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0 tracking points stored", label.getText().toString());
		assertTrue(DatabaseUtils.getTrackingPoints(1).isEmpty());
		assertEquals(2, MopsiApplication.getUploadPhotoService().getUploadingCount());

		// back online, "send all" while the route is shown, with "Store photos on the phone" off
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.settings_online_mode_key), true)
				.putBoolean(app().getString(R.string.settings_store_photo_to_phone_key), false).commit();
		// Sending all needs online mode, which was just turned back on; with phone storage off,
		// each photo file is removed once it is sent.
		uploading.findViewById(R.id.sendAll).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0 photos waiting for upload".equals(info(uploading));
			}
		}));
		assertEquals(2, server.getStore().snapshot().getAsJsonArray("photos").size());
		assertEquals(app().getString(R.string.uploading_photo_success), ShadowToast.getTextOfLatestToast());
		// All three files are gone: the deleted photo's file went earlier, and the other two went
		// after sending.
		assertFalse(shore.exists() || forest.exists() || bay.exists());
		uploading.findViewById(R.id.photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.view.View.VISIBLE, uploading.findViewById(R.id.viewer).getVisibility());
	}

	/**
	 * A freshly started upload service drops a queued entry whose file is missing. Delete-all on
	 * the queue screen asks first, so cancelling keeps everything and confirming removes every
	 * photo and its file.
	 */
	@Test
	public void deleteAllAsksFirstAndTheQueueIsReloadedAfterARestart() throws Exception {
		MainActivity main = startOffline();
		CameraPhoto kept = queue("Kept", 60);
		CameraPhoto gone = queue("File gone", 120);
		// Removing this photo's file makes its queue entry invalid for the restarted service.
		assertTrue(new File(gone.getFilename()).delete());

		org.robolectric.android.controller.ServiceController<com.weldania.fi.service.MopsiPhotoUploadService> restarted =
				Robolectric.buildService(com.weldania.fi.service.MopsiPhotoUploadService.class).create().startCommand(0, 1);
		// The restarted service reloads one photo, the one that still has its file, and removes
		// the other entry from the database.
		assertEquals(1, restarted.get().getUploadingCount());
		assertEquals(kept.getTimestamp(), restarted.get().getUploadingList().get(0).getTimestamp());
		assertTrue(DatabaseUtils.getPhotos(gone.getTimestamp()).isEmpty());
		restarted.destroy();

		main.findViewById(R.id.buttonProfile).performClick();
		Activity uploading = next(main);
		// The running app's own service still lists both photos, since only the separate service
		// instance reloaded the queue.
		assertEquals("2 photos waiting for upload", info(uploading));
		uploading.findViewById(R.id.deleteAll).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.are_you_sure_to_delete_all), shadowOf(confirm).getTitle().toString());
		// Item 1 cancels, so both photos remain queued.
		shadowOf(confirm).clickOnItem(1);
		assertEquals(2, MopsiApplication.getUploadPhotoService().getUploadingCount());
		uploading.findViewById(R.id.deleteAll).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0 photos waiting for upload", info(uploading));
		// With the queue empty, the single-photo delete button becomes invisible.
		assertEquals(android.view.View.INVISIBLE, uploading.findViewById(R.id.delete).getVisibility());
		assertFalse(new File(kept.getFilename()).exists());
		assertTrue(DatabaseUtils.getPhotos(1).isEmpty());
	}
}
