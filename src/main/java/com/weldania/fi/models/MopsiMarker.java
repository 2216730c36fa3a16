/*
 * Wraps a Google Maps marker and sets its icon to a thumbnail of an image URL. setUrl first tries
 * a decoded bitmap from the app cache directory. If none is found, it starts a MopsiBitmapRequest,
 * and any unfinished earlier request is cancelled first. To change the icon, the marker is removed
 * and added again with the same position and title, so the marker field is replaced and callers
 * should read getMarker again afterwards. remove takes the marker off the map and cancels any
 * pending download.
 */
package com.weldania.fi.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.robospice.requests.MopsiBitmapRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MopsiMarker {
	private Marker marker;
	private String url = null;
	private MopsiBitmapRequest request = null;
	private GoogleMap map;
	
	public MopsiMarker(GoogleMap map, Marker marker) {
		this.marker = marker;
		this.map = map;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	
	public void setPosition(LatLng latLng) {
		marker.setPosition(latLng);
	}
	
	public void setTitle(String title) {
		marker.setTitle(title);
	}
	
	/**
	 * Cancelling here stops a late success callback from adding the icon marker again after
	 * removal.
	 */
	public void remove() {
		marker.remove();
		if(request != null && !request.isFinished()) {
			request.cancel();
		}
	}
	
	public void setUrl(String url) {
		// Does nothing for a null URL or one equal to the current URL, ignoring case, so repeated
		// calls do not reload the icon.
		if (url != null && (this.url == null || !url.equalsIgnoreCase(this.url))) {
			this.url = url;
			final String thumbUrl = Utils.getThumbUrl(this.url);

			if (request != null && !request.isFinished()) {
				request.cancel();
			}
			File cacheFile = null;
			try {
				// The name is the thumb URL followed by "256-256", URL-encoded; for thumb URL
				// "a/b" it is "a%2Fb256-256".
				String cacheName = URLEncoder.encode(thumbUrl + 256 + "-" + 256, "UTF-8");
				cacheFile = new File(MopsiApplication.getContext().getCacheDir(), cacheName);

			} catch (UnsupportedEncodingException e) {
				// On encoding failure cacheFile stays null, and the icon is fetched through the
				// network request.
				e.printStackTrace();
			}
			Bitmap bm = null;
			if (cacheFile != null && cacheFile.exists()) {
				bm = BitmapFactory.decodeFile(cacheFile.getPath());
			}
			if (bm != null) {
				// The marker is removed and added again with the same title and position, because
				// the new icon is given through fresh MarkerOptions.
				String oldTitle = marker.getTitle();
				LatLng position = marker.getPosition();
				marker.remove();
				MarkerOptions markerOptions = new MarkerOptions().position(position).title(oldTitle)
						.icon(BitmapDescriptorFactory.fromBitmap(Utils.getResizedBitmap(bm, 128)));
				marker = map.addMarker(markerOptions);
			} else {
				request = MopsiBitmapRequest.newInstance(this.url, 256, 256).execute(new MopsiBitmapRequest.MopsiBitmapRequestListener() {

					@Override
					public void onRequestSuccess(Bitmap bitmap) {
						// A null bitmap or a cancelled request leaves the current marker as it is.
						if (bitmap != null && !request.isCancelled()) {
							String oldTitle = marker.getTitle();
							LatLng position = marker.getPosition();
							marker.remove();
							MarkerOptions markerOptions = new MarkerOptions().position(position).title(oldTitle)
									.icon(BitmapDescriptorFactory.fromBitmap(Utils.getResizedBitmap(bitmap, 128)));
							marker = map.addMarker(markerOptions);
							request = null;
						}
					}

					@Override
					public void onRequestFail() {
						// Clears the request so a later setUrl or remove has nothing to cancel.
						request = null;
					}

				});
			}
		}
	}
}
