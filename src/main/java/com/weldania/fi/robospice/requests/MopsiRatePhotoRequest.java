/*
 * Sends a user's rating for one photo and reports the resulting rating back through a callback.
 * newInstance packs the user id, photo id and rating into the request POJO. execute queues it on
 * the activity SpiceManager with a private listener. That listener maps the parsed
 * RatePhotoResponsePojo or the failure onto the caller's MopsiRatePhotoRequestListener or an
 * app-wide event.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.robospice.requests.pojos.RatePhotoRequestPojo;
import com.weldania.fi.robospice.responses.pojos.RatePhotoResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.springframework.web.client.HttpClientErrorException;

import roboguice.util.temp.Ln;

/**
 * This API request will rate the given photo
 */
public class MopsiRatePhotoRequest extends MopsiHttpJsonRequest<RatePhotoResponsePojo> {
	
	public interface MopsiRatePhotoRequestListener {
		  void onRequestSuccess(double rating);
		  void onRequestFail();
	}
	
	private static class RatePhotoRequestListener extends AbsMopsiRequestListener<RatePhotoResponsePojo> {
		//Listener
		private MopsiRatePhotoRequestListener listener = null;

		
		//Constructor
		public RatePhotoRequestListener(MopsiRatePhotoRequestListener listener) {
			this.listener = listener;
		}

		@Override
		public void onRequestSuccess(RatePhotoResponsePojo result) {
			if(listener != null) {
				// Only a status of exactly "FAIL" counts as failure. A null or any other status is
				// treated as success and getRating is passed on, so a reply without a status still
				// reaches onRequestSuccess.
				if(result.getStatus() != null && result.getStatus().equals("FAIL")) {
					listener.onRequestFail();
				} else {
					listener.onRequestSuccess(result.getRating());
				}
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// If the cause is Spring's HttpClientErrorException (a 4xx client error), only the
			// app-wide NetworkUnreachableEvent is posted and the caller's listener hears nothing.
			// Any other failure goes to onRequestFail and is logged.
			if(spiceException.getCause() instanceof HttpClientErrorException) {
				MopsiEventManager.postEvent(new NetworkUnreachableEvent());
			} else {
				if(listener != null) {
					listener.onRequestFail();
				} 
				
				Ln.e(spiceException);
			}
		}
	}
	
	//Creating instance of this request
	public static MopsiRatePhotoRequest newInstance(int userid, int photoid, int rating) {
		RatePhotoRequestPojo requestPojo = new RatePhotoRequestPojo();
		requestPojo.setUser_id(userid);
		requestPojo.setPhoto_id(photoid);
		requestPojo.setRating(rating);
		
		return new MopsiRatePhotoRequest(requestPojo);
	}
	
	//Constructor
	private MopsiRatePhotoRequest(RatePhotoRequestPojo requestPojo) {
		super(RatePhotoResponsePojo.class, requestPojo);
	}
	
	//Perform request execution
	public MopsiRatePhotoRequest execute(MopsiRatePhotoRequestListener listener) {
		// Offline, nothing is queued, neither callback runs and null is returned.
		if(Settings.isOnlineMode()) {
			MopsiApplication.getActivitySpiceManager().execute(this, new RatePhotoRequestListener(listener));
			return this;
		}
		
		return null;
	}
}
