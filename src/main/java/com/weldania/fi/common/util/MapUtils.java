/*
 * Frames the map camera around sets of coordinates and measures the great-circle distance between
 * two points. Each zoomToRegion overload keeps only points whose latitude and longitude are not
 * NaN, adds the optional user point, builds a LatLngBounds from them and then moves or animates
 * the camera. When no valid point remains, the camera is left untouched. Overloads taking width
 * and height pass that size with padding 10, while the others use padding 150 and the map's own
 * laid-out size.
 */
package com.weldania.fi.common.util;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collection;

/**
 * MapUtils
 * 
 * @see <p>
 *      This class define some methods for manipulating of map.
 *      </p>
 */
public class MapUtils {

	public static int zoomLevel = 8;

	/**
	 * Zoom map to a point
	 * 
	 * @param map
	 * @param userPoint
	 * @param zoom
	 */
	public static void zoomToPoint(GoogleMap map, LatLng userPoint, int zoom) {
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(userPoint, zoom);
		map.moveCamera(cu);
	}

	/**
	 * Zoom map to a region
	 * 
	 * @param map
	 * @param userPoint
	 * @param points
	 */
	public static void zoomToRegion(GoogleMap map, LatLng userPoint, Collection<LatLng> points) {
		// A null map or null collection returns without doing anything. Elements of points are not
		// null-checked, so each must be non-null because isValidLatLng dereferences it.
		if (map == null || points == null) {
			return;
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Tracks whether anything was included, because LatLngBounds.Builder.build() throws
		// IllegalStateException when no point was added. A collection holding only NaN points ends
		// with no camera change.
		boolean isEmpty = true;

		for (LatLng point : points) {
			if (isValidLatLng(point)) {
				builder.include(point);
				isEmpty = false;
			}
		}

		if (userPoint != null && isValidLatLng(userPoint)) {
			builder.include(userPoint);
			isEmpty = false;
		}

		if (!isEmpty) {
			// The padding-only form of newLatLngBounds needs the map view to be laid out already;
			// 150 is the padding in pixels on each side. A single valid point gives a zero-size
			// bounds centred on it.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
			map.moveCamera(cu);
		}
	}

	public static void zoomToRegion(GoogleMap map, LatLng userPoint, Collection<LatLng> points, int width, int height) {
		// Defaults to animating the camera.
		zoomToRegion(map, userPoint, points, width, height, true);
	}

	public static void zoomToRegion(GoogleMap map, LatLng userPoint, Collection<LatLng> points, int width, int height,
			boolean animated) {
		if (map == null || points == null) {
			return;
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean isEmpty = true;

		for (LatLng point : points) {
			if (isValidLatLng(point)) {
				builder.include(point);
				isEmpty = false;
			}
		}

		if (userPoint != null && isValidLatLng(userPoint)) {
			builder.include(userPoint);
			isEmpty = false;
		}

		if (!isEmpty) {
			LatLngBounds bounds = builder.build();
			// Passing width and height lets this work before the map has been measured; the
			// padding here is 10 pixels.
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 10);

			if (animated) {
				map.animateCamera(cu);
			} else {
				map.moveCamera(cu);
			}
		}
	}

	/**
	 * Includes every point without the NaN filter, and an empty collection makes build() throw.
	 * Unlike the other methods this one is not static, so it needs an instance.
	 */
	public LatLngBounds bounds(Collection<LatLng> points) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : points) {
			builder.include(point);
		}
		return builder.build();
	}

	public static void zoomToRegion(GoogleMap map, LatLng userPoint, LatLng destinationPoint) {
		zoomToRegion(map, userPoint, destinationPoint, true);
	}

	public static void zoomToRegion(GoogleMap map, LatLng userPoint, LatLng destinationPoint, boolean animated) {
		if (map == null) {
			return;
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean isEmpty = true;

		// The destination is added before the user point, but the order does not change the
		// resulting bounds.
		if (destinationPoint != null && isValidLatLng(destinationPoint)) {
			builder.include(destinationPoint);
			isEmpty = false;
		}

		if (userPoint != null && isValidLatLng(userPoint)) {
			builder.include(userPoint);
			isEmpty = false;
		}

		if (!isEmpty) {
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);

			if (animated) {
				map.animateCamera(cu);
			} else {
				map.moveCamera(cu);
			}
		}
	}

	/**
	 * Only NaN is rejected, so an out-of-range value such as latitude 200 passes. A null argument
	 * throws NullPointerException, which is why callers check for null first.
	 */
	public static boolean isValidLatLng(LatLng latLng) {
		return (!Double.isNaN(latLng.latitude) && !Double.isNaN(latLng.longitude));
	}

	/**
	 * Unlike the four-argument point overload, this one always moves the camera without animation.
	 */
	public static void zoomToRegion(GoogleMap map, LatLng userPoint, LatLng desPoint, int width, int height) {
		if (map == null) {
			return;
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean isEmpty = true;

		if (desPoint != null && isValidLatLng(desPoint)) {
			builder.include(desPoint);
			isEmpty = false;
		}

		if (userPoint != null && isValidLatLng(userPoint)) {
			builder.include(userPoint);
			isEmpty = false;
		}

		if (!isEmpty) {
			LatLngBounds bounds = builder.build();
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 10);
			map.moveCamera(cu);
		}
	}

	/**
     * Calculate distance between two points in latitude and longitude
     * 
     * @param StartP
     *            point1
     * @param EndP
     *            point2
     * @return distance in Meters
     */
    public static double distance(LatLng StartP, LatLng EndP) {
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        // This is the haversine formula with a fixed earth radius in metres. Example: two points 1
        // degree of latitude apart on one meridian give dLat ≈ 0.017453, a ≈ 7.615e-5 and c ≈
        // 0.017453, so the result is about 111,108 m.
        double R = 6366000;//Radius of the earth
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return R * c;
    }
}
