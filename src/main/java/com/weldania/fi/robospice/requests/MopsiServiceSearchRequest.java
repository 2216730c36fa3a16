/*
 * Searches for services around a map position for a keyword and option, then broadcasts the
 * outcome on the app event bus instead of through a callback. newInstance splits the LatLng into
 * separate lat and lon values in the POJO, and execute queues the request. On success the listener
 * turns the parsed response into a service collection via toServiceCollection and posts
 * SearchServiceSuccessEvent. On failure it posts one of two failure events.
 */
package com.weldania.fi.robospice.requests;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.events.SearchServiceFailedEvent;
import com.weldania.fi.events.SearchServiceSuccessEvent;
import com.weldania.fi.robospice.requests.pojos.SearchServiceRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetRecommendationResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.springframework.web.client.HttpClientErrorException;

/**
 * This API request will search services around the given location from server
 */
public class MopsiServiceSearchRequest extends MopsiHttpJsonRequest<GetRecommendationResponsePojo> {
	
	//Type of search
	public enum SearchType {
		PHOTO,
		OWN,
		DB
	};
	
	//Listener of MopsiServiceSearchRequest
	private static class SearchServiceRequestListener extends AbsMopsiRequestListener<GetRecommendationResponsePojo> {
		public SearchServiceRequestListener() {}

		@Override
		public void onRequestSuccess(GetRecommendationResponsePojo result) {			
			//Search success, post SearchServiceSuccessEvent
			MopsiEventManager.postEvent(new SearchServiceSuccessEvent(result.toServiceCollection()));
		}

		/**
		 * Each failure posts one event: NetworkUnreachableEvent when the cause is an
		 * HttpClientErrorException, otherwise SearchServiceFailedEvent, for example after the base
		 * request's 60-second read timeout.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			//Search failed, post NetworkUnreachableEvent or SearchServiceFailedEvent
			if(spiceException.getCause() instanceof HttpClientErrorException) {
				MopsiEventManager.postEvent(new NetworkUnreachableEvent());
			} else {
				MopsiEventManager.postEvent(new SearchServiceFailedEvent());
			}
		}
	}
	
	//Creating instance of this request
	public static MopsiServiceSearchRequest newInstance(int userid, LatLng latLng, String keyword, String option) {
		SearchServiceRequestPojo requestPojo = new SearchServiceRequestPojo();
		requestPojo.setUserid(userid);
		// latLng must be non-null, because its latitude and longitude are read directly here.
		requestPojo.setLat(latLng.latitude);
		requestPojo.setLon(latLng.longitude);
		requestPojo.setKeyword(keyword);
		// option is passed as a plain string as given; nothing here converts it or checks it
		// against SearchType.
		requestPojo.setOption(option);
		
		return new MopsiServiceSearchRequest(requestPojo);
	}	
	
	//Constructor
	private MopsiServiceSearchRequest(SearchServiceRequestPojo requestPojo) {
		super(GetRecommendationResponsePojo.class, requestPojo);		
	}
		
	//Perform request execution
	public MopsiServiceSearchRequest execute() {
		// Offline, neither a success nor a failure event is posted, so a screen waiting for one of
		// them gets nothing.
		if(Settings.isOnlineMode()) {
			MopsiApplication.getActivitySpiceManager().execute(this, new SearchServiceRequestListener());
			return this;
		}
		
		return null;
	}
}
