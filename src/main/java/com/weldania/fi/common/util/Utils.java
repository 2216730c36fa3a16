/*
 * Static helpers that reach app-wide state through the application class: the location, friend and
 * tracking services and the user manager. They also cover JSON conversion with Gson, photo file
 * paths under external storage, bitmap decoding and scaling, a connectivity check and thumbnail
 * URL rewriting. The list of history locations is built here for the location chooser dialog. Most
 * service helpers dereference the service directly, so they need it to have been created first.
 */
package com.weldania.fi.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.GeoLocation;
import com.weldania.fi.models.GeoRoute;
import com.weldania.fi.models.HistoryLocation;
import com.weldania.fi.models.User;
import com.weldania.fi.service.MopsiLocationService;
import com.weldania.fi.service.MopsiUserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Utils
 * 
 * @see <p>
 *      This class define some useful methods.
 *      </p>
 */
public class Utils {

	/**
	 * Check whether the app label is "mopsi"
	 * 
	 * @return true if the app is Mopsi.
	 */
	public static boolean isMopsi() {
		// Compares the app label with a fixed name, ignoring case. A failed lookup yields
		// "Unknown" and therefore false.
		String name = getAppLable(MopsiApplication.getContext());
		return name.equalsIgnoreCase("mopsi");
	}
	
	public static int getAppIcon(Context context) {
	    return context.getApplicationInfo().icon;
	}

	public static String getAppLable(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			// Flags 0 request no extra metadata. A NameNotFoundException is swallowed, which leads
			// to the fallback label.
			applicationInfo = packageManager
					.getApplicationInfo(context.getApplicationInfo().packageName,
							0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return (String) (applicationInfo != null ? packageManager
				.getApplicationLabel(applicationInfo) : "Unknown");
	}

	/**
	 * Show a toast
	 */
	public static void showToast(String message) {
		// Uses the application context, so it can be called without an activity at hand.
		Toast.makeText(MopsiApplication.getContext(), message,
				2000).show();
	}
	
	/**
     * Show a toast
     */
    public static void showToast(int message) {
        Toast.makeText(MopsiApplication.getContext(), ResourceUtils.getString(message),
                2000).show();
    }

	/**
	 * Get current location
	 */
	public static GeoLocation getCurrentLocation() {
		return MopsiApplication.getLocationService().getGeoLocation();
	}

	public static String getCurrentAddress() {
		return MopsiApplication.getLocationService().getGpsAddress();
	}

	public static User getLoginUser() {
		return MopsiUserManager.getInstance().loginUser();
	}

	/**
	 * Get json from pojo
	 * 
	 * @param pojo
	 * @return json
	 */
	public static String toJson(Object pojo) {
		Gson gson = new Gson();
		return gson.toJson(pojo);
	}

	/**
	 * Get pojo from json
	 * 
	 * @param json
	 * @param type
	 * @return pojo
	 */
	public static <T> T fromJson(String json, Class<T> type) {
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	/**
	 * Get all friends
	 */
	public static Collection<Friend> getFriends() {
		return MopsiApplication.getFriendService().getFriends();
	}

	public static Friend getFriend(int userid) {
		return MopsiApplication.getFriendService().getFriend(userid);
	}

	public static MopsiLocationService.GpsStatusType getGpsStatus() {
		return MopsiApplication.getLocationService().getGpsStatus();
	}
	
	public static boolean isAddressUpdated() {
		String address = MopsiApplication.getLocationService().getGpsAddress();
		// A null, empty or whitespace-only address counts as not yet updated.
		return address != null&& address.trim().length() != 0;
	}
	
	public static GeoRoute getCurrentRoute() {
		return MopsiApplication.getTrackingService().getCurrentRoute();
	}

	public static String photoStoreDir() {
		return Environment.getExternalStorageDirectory()
				+ "/mopsi/Images";
	}

	public static void deleteFile(String photoPath) {
		File file = new File(photoPath);
		if (file.exists()) {
			// A missing file is skipped, and the boolean result of delete() is not checked.
			file.delete();
		}
	}

	public static boolean fileExists(String photoPath) {
		File file = new File(photoPath);
		return file.exists();
	}

	public static String photoPath(long timestamp) {
		// Example: timestamp 1700 gives photoStoreDir() + "/1700.jpg", so two photos with the same
		// timestamp map to the same path.
		return photoStoreDir() + "/" + timestamp + ".jpg";
	}

	public static Bitmap resizeBitmap(String imagePath, int dstWidth,
			int dstHeigth) {
		Bitmap resizedBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode is used only to fill outWidth and outHeight in options.
		BitmapFactory.decodeFile(imagePath, options);
		int srcHeight = options.outHeight;
		int srcWidth = options.outWidth;
		options.inSampleSize = 1;
		// keep the aspect ratio of the source image
		dstHeigth = (dstWidth * srcHeight) / srcWidth;
		int w = options.outWidth / dstWidth;
		int h = options.outHeight / dstHeigth;
		options.inSampleSize = Math.max(w, h);
		options.inJustDecodeBounds = false;
		// This is null if the file cannot be decoded; the if/else below just passes bm through.
		Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
		if (bm == null) {
			resizedBitmap = null;
		} else {
			resizedBitmap = bm;
		}
		return resizedBitmap;
	}

	public static boolean isUserLogged() {
		// Relies on loginUser() returning a user object even when nobody is logged in, with its
		// userid set to the USER_NOT_LOGGED value.
		return getLoginUser().getUserid() != Constants.USER_NOT_LOGGED;
	}

	public static boolean isNetworkReachable() {
		Context context = MopsiApplication.getContext();
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// This is the condition for being connected to the internet
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	public static String getThumbUrl(String url) {
		// Null or blank input gets a fixed placeholder thumbnail. The branches are tested in
		// order, so a URL containing "usericon" never reaches the gallery rule.
		if (url == null || url.trim().length() == 0) {
			url = "http://media.example/paikka/mobile_photo/thumb-nophoto.jpg";
		} else if (url.contains("usericon")) {
			// A user icon gets the "thumb-" prefix inserted before its file name, unless it
			// already has one.
			if (!url.contains("thumb-")) {
				url = url.replace("http://media.example/paikka/web/usericon/",
						"http://media.example/paikka/web/usericon/thumb-");
			}
		} else if (url.contains("gallery")) {
			// A gallery thumbnail path is moved into the photo thumbnail folder. A gallery URL
			// without that exact prefix comes back unchanged.
			url = url.replace("http://media.example/paikka/mobile/gallery/thumb-",
					"http://media.example/paikka/photo_thumbs/240x160/");
		} else if (!url.contains("thumb-")) {
			if (url.contains("mobile_photo")) {
				url = url.replace("http://media.example/paikka/mobile_photo/",
						"http://media.example/paikka/photo_thumbs/240x160/");
			} else if (url.contains("local_service_photo")) {
				url = url.replace(
						"http://media.example/paikka/local_service_photo/",
						"http://media.example/paikka/service_thumbs/240x160/");
			} else if (!url.contains("media.example") && !url.contains("archive.example")) {
				url = "http://media.example/paikka/photo_thumbs/240x160/" + url;
			}
		}
		return url;
	}

	public static Bitmap createDrawableFromView(View v) {
		// The view is measured and laid out at its own size so that it can be drawn off-screen
		// into the bitmap. A zero measured width or height makes createBitmap throw.
		v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(),
				v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.draw(c);
		return b;
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// The height is scaled by the same factor as the width, so the aspect ratio is kept.
		// Example: 800x600 with newWidth 400 gives a factor of 0.5 and a 400x300 result.
		float scaleWidth = ((float) newWidth) / width;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleWidth);
		// recreate the new Bitmap
		return Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
	}
	
    public static List<HistoryLocation> getHistoryLocations() {
        // The list always starts with one fixed location, stamped with the current time and zero
        // horizontal accuracy, followed by the stored history in the order DatabaseUtils returns.
        // It is therefore never empty, and the chooser dialog shows this entry at position 0.
        HistoryLocation weldania = new HistoryLocation();
        weldania.setLatitude(62.5980945);
        weldania.setLongitude(29.74447833);
        weldania.setAltitude(100.0);
        weldania.setTimestamp(System.currentTimeMillis());
        weldania.setHorizonAccurary(0);
        weldania.setAddress("Sample Street 1, Exampletown");
        List<HistoryLocation> locations = new ArrayList<HistoryLocation>();
        locations.add(weldania);
        locations.addAll(DatabaseUtils.getHistoryLocations());
        return locations;
    }
}
