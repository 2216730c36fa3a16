/*
 * Sends a user's rating for one service and returns the rating the server reports through a
 * caller-supplied callback. newInstance fills the POJO with user id, service id and rating.
 * execute queues it on the activity SpiceManager. The private listener then routes the parsed
 * RateServiceResponsePojo or the failure either to the caller's listener or to the app event bus.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.robospice.requests.pojos.RateServiceRequestPojo;
import com.weldania.fi.robospice.responses.pojos.RateServiceResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.springframework.web.client.HttpClientErrorException;

import roboguice.util.temp.Ln;

/**
 * This API request will rate the given service
 */
public class MopsiRateServiceRequest extends MopsiHttpJsonRequest<RateServiceResponsePojo> {
	
	public interface MopsiRateServiceRequestListener {
		  void onRequestSuccess(double rating);
		  void onRequestFail();
	}
	
	private static class RateServiceRequestListener extends AbsMopsiRequestListener<RateServiceResponsePojo> {
		//Listener
		private MopsiRateServiceRequestListener listener = null;

		
		//Constructor
		public RateServiceRequestListener(MopsiRateServiceRequestListener listener) {
			this.listener = listener;
		}

		@Override
		public void onRequestSuccess(RateServiceResponsePojo result) {
			if(listener != null) {
				// A null status is treated as success. Only the literal "FAIL" makes the callback
				// report failure.
				if(result.getStatus() != null && result.getStatus().equals("FAIL")) {
					listener.onRequestFail();
				} else {
					// The rating goes out as an int but comes back as a double, so a vote of 4 may
					// return something like 3.5 as the service's rating.
					listener.onRequestSuccess(result.getRating());
				}
			}
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// A 4xx HttpClientErrorException cause posts NetworkUnreachableEvent and skips the
			// caller's listener. All other failures call onRequestFail and are logged.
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
	public static MopsiRateServiceRequest newInstance(int userid, int servid, int rating) {
		RateServiceRequestPojo requestPojo = new RateServiceRequestPojo();
		requestPojo.setUser_id(userid);
		requestPojo.setServ_id(servid);
		requestPojo.setRating(rating);
		
		return new MopsiRateServiceRequest(requestPojo);
	}
	
	//Constructor
	private MopsiRateServiceRequest(RateServiceRequestPojo requestPojo) {
		super(RateServiceResponsePojo.class, requestPojo);
	}
	
	//Perform request execution
	public MopsiRateServiceRequest execute(MopsiRateServiceRequestListener listener) {
		// When not online, the request is not sent, no callback fires and null is returned.
		if(Settings.isOnlineMode()) {
			MopsiApplication.getActivitySpiceManager().execute(this, new RateServiceRequestListener(listener));
			return this;
		}
		
		return null;
	}
}
