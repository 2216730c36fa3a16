/*
 * Drives the photo gallery end to end through Robolectric: photos are uploaded to the test server
 * through the app's own upload queue, then the profile, friends list, guide or an explicit intent
 * opens the gallery or photo map and the tests inspect the pager pages. Each page is found by the
 * first line of its description text, not by its position, so page lookups still work when the
 * pager has rebuilt or recycled its children. Asynchronous work such as image loading, rating and
 * uploading is awaited with waitFor over small Callable conditions. Ratings are then checked both
 * on screen (the face icons and toasts) and in the server store's JSON snapshot.
 */
package com.weldania.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.weldania.fi.activity.LoginActivity;
import com.weldania.fi.activity.MainActivity;
import com.weldania.fi.activity.PhotoGalleryActivity;
import com.weldania.fi.activity.PhotoMapActivity;
import com.weldania.fi.activity.UserProfileActivity;
import com.weldania.fi.adapter.GeoPhotoPage;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.GeoPhotoView;
import com.weldania.fi.fragment.MopsiCustomMapFragment;
import com.weldania.fi.models.CameraPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: a user's photo gallery, its photos on the map, rating a photo. */
public class PhotoGalleryTest extends MopsiTestBase {

	/** Queues a photo with the app's upload service and waits until the server replacement has it. */
	private void upload(String description, long secondsAgo, double lat, double lon) throws Exception {
		CameraPhoto photo = new CameraPhoto();
		// Timestamps are in whole seconds, so secondsAgo puts photos in a known order: a larger
		// value is an older photo.
		photo.setTimestamp(System.currentTimeMillis() / 1000 - secondsAgo);
		photo.setFilename(Utils.photoPath(photo.getTimestamp()));
		// FileOutputStream cannot create missing directories, so the photo path's parent folders
		// are created first.
		new File(photo.getFilename()).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo.getFilename());
		// A 640 by 480 JPEG, so the gallery tests can check the decoded width of the full-size
		// image.
		out.write(PhotoUploadTest.jpeg(640, 480));
		out.close();
		photo.setUserid(Utils.getLoginUser().getUserid());
		photo.setDescription(description);
		photo.setLatitude(lat);
		photo.setLongitude(lon);
		photo.setPublish(true);
		// Publishing is on, so the photo is public on the server. The call only queues the photo;
		// the wait below holds the test until the queue has drained.
		MopsiApplication.getUploadPhotoService().addUploadingPhoto(photo);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MopsiApplication.getUploadPhotoService().getUploadingCount() == 0;
			}
		}));
	}

	/** Anna logged in with three uploaded photos; her own profile's photo button opens the gallery. */
	private PhotoGalleryActivity openOwnGallery() throws Exception {
		// The fed GPS fix is the device location that the map test later measures distances from
		// and centres on.
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		MainActivity main = PhotoUploadTest.startLoggedIn("anna");
		// The three uploads are two hours, one hour and one minute old. The gallery shows the
		// newest first, so the order is Harbour, then Market square, then Old mill, while the
		// server store keeps them in upload order.
		upload("Old mill", 7200, 62.6050, 29.7500);
		upload("Market square", 3600, 62.6012, 29.7630);
		upload("Harbour", 60, 62.5990, 29.7800);
		main.findViewById(R.id.buttonProfile).performClick();
		UserProfileActivity profile = (UserProfileActivity) next(main);
		profile.findViewById(R.id.userprofile).findViewById(R.id.buttonPhotos).performClick();
		return (PhotoGalleryActivity) next(profile);
	}

	/**
	 * Returns the pager child whose description starts with the given text, or null when no page
	 * for it is currently attached.
	 */
	private static GeoPhotoPage page(PhotoGalleryActivity gallery, String description) {
		ViewGroup pager = (ViewGroup) gallery.findViewById(R.id.viewer);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.photoDescription);
			// Matching on the description plus a newline means the whole first line must equal the
			// description, so one description that is a prefix of another cannot match the wrong
			// page.
			if (text.getText().toString().startsWith(description + "\n")) {
				return (GeoPhotoPage) pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Builds a condition for waitFor that holds once the page exists and its progress indicator is
	 * gone, meaning loading has finished, whether it succeeded or not.
	 */
	private static Callable<Boolean> shown(final PhotoGalleryActivity gallery, final String description) {
		return new Callable<Boolean>() {
			public Boolean call() {
				GeoPhotoPage page = page(gallery, description);
				return page != null && page.findViewById(R.id.progress).getVisibility() == View.GONE;
			}
		};
	}

	/**
	 * Returns the bitmap the page's image view shows, or null when that view holds no
	 * BitmapDrawable.
	 */
	private static Bitmap shownBitmap(GeoPhotoPage page) {
		Drawable drawable = ((android.widget.ImageView) page.findViewById(R.id.photo)).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/**
	 * Checks the first page (the newest photo), its three-line caption and full-size image, then
	 * moves to the second page and likes it.
	 */
	@Test
	public void browsesOwnGalleryAndRatesAPhoto() throws Exception {
		final PhotoGalleryActivity gallery = openOwnGallery();
		assertTrue(waitFor(shown(gallery, "Harbour")));
		TextView number = (TextView) gallery.findViewById(R.id.pagenumber);
		// The page number counts from one over the total: the first of three photos reads 1/3.
		assertEquals("1/3", number.getText().toString());
		GeoPhotoPage first = page(gallery, "Harbour");
		String[] lines = ((TextView) first.findViewById(R.id.photoDescription)).getText().toString().split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[1].length() > 0);
		// The third caption line is the date and time, for example 5.3, 14:07: day and month with
		// one or two digits each, then a 24-hour time.
		assertTrue(lines[2].matches("\\d{1,2}\\.\\d{1,2}, \\d\\d:\\d\\d"));
		Bitmap full = shownBitmap(first);
		assertNotNull(full);
		assertEquals(640, full.getWidth());
		assertEquals(View.VISIBLE, first.findViewById(R.id.openMapButton).getVisibility());
		// An unrated photo shows no face.
		assertEquals(View.GONE, first.findViewById(R.id.face1).getVisibility());

		// Pausing and resuming the activity before swiping checks that the pager still loads and
		// numbers pages afterwards.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(gallery); // a dialog over it
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(gallery);
		((ViewPager) gallery.findViewById(R.id.viewer)).setCurrentItem(1);
		assertTrue(waitFor(shown(gallery, "Market square")));
		assertEquals("2/3", number.getText().toString());

		GeoPhotoPage second = page(gallery, "Market square");
		second.findViewById(R.id.like).performClick();
		// The start toast appears at once on the click; the success toast that rated() waits for
		// comes only after the server replies.
		assertEquals(app().getString(R.string.rating_photo_start), ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(rated()));
		assertFaces(second, 1);
		// The server stores photos in upload order, so index 1 is Market square, the second
		// upload, and its rating is now 1.
		assertEquals(1, server.getStore().snapshot().getAsJsonArray("photos").get(1).getAsJsonObject().get("rating").getAsInt());
	}

	/**
	 * Makes the server unable to deliver a photo's image by renaming its stored file, checks the
	 * error state, then restores the file and retries with a touch.
	 */
	@Test
	public void aPhotoThatFailsToLoadShowsTheErrorAndATouchRetries() throws Exception {
		MainActivity main = PhotoUploadTest.startLoggedIn("anna");
		upload("Lost lake", 60, 62.6050, 29.7500);
		// The only stored photo is index 0; its private file field points at the image the server
		// sends.
		File stored = (File) PhotoUploadTest.field(PhotoUploadTest.serverPhoto(this, 0), "file");
		File aside = new File(stored.getPath() + ".aside");
		assertTrue(stored.renameTo(aside));
		main.findViewById(R.id.buttonProfile).performClick();
		UserProfileActivity profile = (UserProfileActivity) next(main);
		profile.findViewById(R.id.userprofile).findViewById(R.id.buttonPhotos).performClick();
		final PhotoGalleryActivity gallery = (PhotoGalleryActivity) next(profile);

		// A one-element array lets the anonymous Callable hand the error view it found back to the
		// test.
		final TextView[] error = new TextView[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GeoPhotoPage page = page(gallery, "Lost lake");
				error[0] = page == null ? null : (TextView) page.findViewById(R.id.errorText);
				return error[0] != null && error[0].getVisibility() == View.VISIBLE;
			}
		}));
		// When loading fails, the error text is shown and the progress indicator is hidden, so
		// shown() would also hold for a failed page.
		assertEquals(app().getString(R.string.photo_gallery_loading_error), error[0].getText().toString());
		GeoPhotoPage page = page(gallery, "Lost lake");
		assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());

		assertTrue(aside.renameTo(stored));
		// A single ACTION_DOWN sent straight to the page's touch listener is enough to start the
		// retry.
		shadowOf(page).getOnTouchListener().onTouch(page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The error text is hidden at once by the touch itself, before the new load has finished.
		assertEquals(View.GONE, error[0].getVisibility());
		assertTrue(waitFor(shown(gallery, "Lost lake")));
		assertEquals(640, shownBitmap(page).getWidth());
		assertEquals(View.GONE, error[0].getVisibility());
	}

	/**
	 * Opens the photo map from the newest gallery page, checks markers, distance and the location
	 * button's camera cycle, then pages to the next photo and dislikes it.
	 */
	@Test
	public void galleryPhotosOnTheMap() throws Exception {
		final PhotoGalleryActivity gallery = openOwnGallery();
		assertTrue(waitFor(shown(gallery, "Harbour")));
		page(gallery, "Harbour").findViewById(R.id.openMapButton).performClick();
		PhotoMapActivity map = (PhotoMapActivity) next(gallery);
		// the marker icon (the photo's thumbnail) arrives while the user looks at the first page
		waitFor(new Callable<Boolean>() {
			// The condition never becomes true, so this call only lets time pass before the map is
			// inspected, and its result is not asserted.
			public Boolean call() {
				return false;
			}
		}, 1500);
		GoogleMap google = ((MopsiCustomMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Two markers are on the map, and one of them is at the Harbour photo's position.
		assertEquals(2, google.getMarkers().size());
		assertEquals(62.5990, google.getCameraTarget().latitude, 1e-9);
		assertTrue(hasMarkerAt(google, 62.5990, 29.7800));

		// The first child is a fallback; the loop picks the view whose photo is Harbour, because
		// the pager's child order need not follow page order.
		GeoPhotoView view = (GeoPhotoView) ((ViewGroup) map.findViewById(R.id.viewer)).getChildAt(0);
		ViewGroup pager = (ViewGroup) map.findViewById(R.id.viewer);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((GeoPhotoView) pager.getChildAt(i)).getGeoPhoto().getDescription().equals("Harbour")) {
				view = (GeoPhotoView) pager.getChildAt(i);
			}
		}
		assertEquals("Harbour", ((TextView) view.findViewById(R.id.description)).getText().toString());
		String distance = ((TextView) view.findViewById(R.id.distance)).getText().toString();
		// The distance is from the fed fix to Harbour: 0.0020 degrees of latitude is about 222 m,
		// 0.0164 degrees of longitude at 62.6 degrees north is about 840 m, so about 869 m, which
		// matches 8 followed by two digits and the metre unit.
		assertTrue(distance, distance.matches("8\\d\\d " + app().getString(R.string.unit_meters)));

		View showLocation = map.findViewById(R.id.showLocation);
		// Each click moves the camera on in a cycle of three targets: first the device fix, then
		// the photo, then the midpoint of the two.
		showLocation.performClick();
		assertEquals(62.6010, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		assertEquals(62.5990, google.getCameraTarget().latitude, 1e-9);
		showLocation.performClick();
		// The midpoint is 62.6000 (from 62.6010 and 62.5990) and 29.7718 (from 29.7636 and
		// 29.7800).
		assertEquals(62.6000, google.getCameraTarget().latitude, 1e-9);
		assertEquals(29.7718, google.getCameraTarget().longitude, 1e-9);

		((ViewPager) map.findViewById(R.id.viewer)).setCurrentItem(1);
		// Idling the main looper runs the queued page-change work before the marker and camera
		// checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(hasMarkerAt(google, 62.6012, 29.7630));
		// The map shows only the current page's photo marker: after the swipe the Harbour marker
		// is gone.
		assertTrue(!hasMarkerAt(google, 62.5990, 29.7800));
		assertEquals(62.6012, google.getCameraTarget().latitude, 1e-9);

		// a dislike sends 0; the faces show the rating the server returns: one dislike
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((GeoPhotoView) pager.getChildAt(i)).getGeoPhoto().getDescription().equals("Market square")) {
				view = (GeoPhotoView) pager.getChildAt(i);
			}
		}
		view.findViewById(R.id.dislike).performClick();
		assertTrue(waitFor(rated()));
		assertFaces(view, -1);
		// Index 1 in the server store is Market square, which now holds a rating of -1.
		assertEquals(-1, server.getStore().snapshot().getAsJsonArray("photos").get(1).getAsJsonObject().get("rating").getAsInt());
	}

	/**
	 * Holds once the latest toast is the rating success text, which appears only after the server
	 * has accepted the rating.
	 */
	private static Callable<Boolean> rated() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return app().getString(R.string.rating_photo_success).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** One visible face of the given kind (1 like, -1 dislike), the others gone. */
	private static void assertFaces(View row, int one) {
		// Only face1 carries the rating. A one of zero or less selects the dislike drawable, and
		// the resource the drawable was made from tells the two apart.
		android.widget.ImageView face = (android.widget.ImageView) row.findViewById(R.id.face1);
		assertEquals(View.VISIBLE, face.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.face2).getVisibility());
		assertEquals(one > 0 ? R.drawable.like : R.drawable.dislike, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Likes a photo from the guide's recommendation list rather than from the gallery, checking
	 * the list row's faces and the server rating.
	 */
	@Test
	public void ratesAPhotoFoundByTheGuide() throws Exception {
		feedLocation(LocationManager.GPS_PROVIDER, 62.6010, 29.7636);
		MainActivity main = PhotoUploadTest.startLoggedIn("anna");
		// The photo is placed a ten-thousandth of a degree from the fed fix, so the recommendation
		// request has a nearby result to list.
		upload("Lighthouse", 60, 62.6011, 29.7637);
		main.findViewById(R.id.buttonGuide).performClick();
		Activity guide = next(main);
		guide.findViewById(R.id.recommend).performClick();
		final android.widget.ListView results = (android.widget.ListView) guide.findViewById(R.id.results);
		final View[] row = new View[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The scan keeps going after a match, so the last row with the description is
				// used; the wait ends once any row is found.
				for (int i = 0; i < results.getChildCount(); i++) {
					TextView d = (TextView) results.getChildAt(i).findViewById(R.id.description);
					if (d.getText().toString().equals("Lighthouse")) {
						row[0] = results.getChildAt(i);
					}
				}
				return row[0] != null;
			}
		}));
		row[0].findViewById(R.id.like).performClick();
		assertTrue(waitFor(rated()));
		assertFaces(row[0], 1);
		// Lighthouse is the only upload, so it is at index 0 in the server store.
		assertEquals(1, server.getStore().snapshot().getAsJsonArray("photos").get(0).getAsJsonObject().get("rating").getAsInt());
	}

	/**
	 * Checks whether any marker lies within 1e-9 degrees of the given position on both axes; with
	 * no markers it returns false.
	 */
	private static boolean hasMarkerAt(GoogleMap map, double lat, double lon) {
		for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) {
			if (Math.abs(m.getPosition().latitude - lat) < 1e-9 && Math.abs(m.getPosition().longitude - lon) < 1e-9) {
				return true;
			}
		}
		return false;
	}

	/**
	 * With no one logged in, the photo map is started directly with a one-photo list, and liking
	 * that photo must open login instead of rating it.
	 */
	@Test
	public void ratingWhileLoggedOutOpensLogin() throws Exception {
		// A null user skips storing credentials and waiting for login, so the app runs logged out.
		PhotoUploadTest.startLoggedIn(null);
		java.util.ArrayList<com.weldania.fi.models.GeoPhoto> photos = new java.util.ArrayList<com.weldania.fi.models.GeoPhoto>();
		com.weldania.fi.models.GeoPhoto photo = new com.weldania.fi.models.GeoPhoto();
		photo.setPhotoId(7);
		photo.setDescription("Bridge");
		photos.add(photo);
		android.content.Intent intent = new android.content.Intent(app(), PhotoMapActivity.class);
		// SELECTED is the index into the COLLECTION list, so 0 is the only photo, Bridge.
		intent.putExtra(PhotoMapActivity.SELECTED, 0);
		intent.putParcelableArrayListExtra(PhotoMapActivity.COLLECTION, photos);
		Activity map = start(PhotoMapActivity.class, intent);
		ViewGroup pager = (ViewGroup) map.findViewById(R.id.viewer);
		pager.getChildAt(0).findViewById(R.id.like).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// No toast at all shows that the rating request never started.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stores 52 photos directly in the server store, more than the gallery fetches at first, and
	 * jumps to the last page so it has to come from a later fetch.
	 */
	@Test
	public void pagesBeyondTheFirstBatchAreFetchedWithTheNextBatch() throws Exception {
		byte[] jpeg = PhotoUploadTest.jpeg(320, 240);
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 52; i++) {
			com.google.gson.JsonObject meta = new com.google.gson.JsonObject();
			meta.addProperty("UserId", 1);
			// Photos are ten minutes apart and Shot 0 is the newest, so it is the first page and
			// Shot 51 the last.
			meta.addProperty("Timestamp", now - 600 * i);
			meta.addProperty("Description", "Shot " + i);
			meta.addProperty("Latitude", 62.60);
			meta.addProperty("Longitude", 29.76);
			server.getStore().uploadPhoto(meta, jpeg);
		}
		MainActivity main = PhotoUploadTest.startLoggedIn("anna");
		main.findViewById(R.id.buttonProfile).performClick();
		UserProfileActivity profile = (UserProfileActivity) next(main);
		profile.findViewById(R.id.userprofile).findViewById(R.id.buttonPhotos).performClick();
		PhotoGalleryActivity gallery = (PhotoGalleryActivity) next(profile);
		assertTrue(waitFor(shown(gallery, "Shot 0")));
		assertEquals("1/52", ((TextView) gallery.findViewById(R.id.pagenumber)).getText().toString());

		((ViewPager) gallery.findViewById(R.id.viewer)).setCurrentItem(51, false);
		assertTrue(waitFor(shown(gallery, "Shot 51")));
		assertEquals("52/52", ((TextView) gallery.findViewById(R.id.pagenumber)).getText().toString());
		// The last page shows its full 320-pixel-wide image, not just its caption.
		assertEquals(320, shownBitmap(page(gallery, "Shot 51")).getWidth());
	}

	/**
	 * Opens another user's gallery from the friends list and checks it shows only that user's one
	 * photo.
	 */
	@Test
	public void aFriendsGalleryOpensFromTheFriendsList() throws Exception {
		com.google.gson.JsonObject meta = new com.google.gson.JsonObject();
		// Owner id 2 belongs to the second test account, not the logged-in user, so this photo
		// appears only in that friend's gallery.
		meta.addProperty("UserId", 2);
		meta.addProperty("Timestamp", System.currentTimeMillis() / 1000 - 300);
		meta.addProperty("Description", "Bruno's boat");
		meta.addProperty("Latitude", 62.60);
		meta.addProperty("Longitude", 29.76);
		server.getStore().uploadPhoto(meta, PhotoUploadTest.jpeg(320, 240));
		MainActivity main = PhotoUploadTest.startLoggedIn("anna");
		main.findViewById(R.id.buttonFriends).performClick();
		Activity friends = next(main);
		final android.widget.ListView list = (android.widget.ListView) friends.findViewById(R.id.listview);
		final View[] bruno = new View[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					// The friend's row is found by the login name shown on its icon button.
					com.weldania.fi.custom.NetworkImageButton name = (com.weldania.fi.custom.NetworkImageButton) list.getChildAt(i).findViewById(R.id.buttonIcon);
					if ("bruno".equals(name.getText().toString())) {
						bruno[0] = list.getChildAt(i);
					}
				}
				return bruno[0] != null;
			}
		}));
		bruno[0].findViewById(R.id.buttonPhotos).performClick();
		PhotoGalleryActivity gallery = (PhotoGalleryActivity) next(friends);
		assertTrue(waitFor(shown(gallery, "Bruno's boat")));
		// 1/1 shows the gallery holds that friend's photo and nothing else.
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.pagenumber)).getText().toString());
	}
}
