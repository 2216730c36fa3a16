/*
 * Builds a request for one user's routes between a start id and an end id and sends it through the
 * shared activity SpiceManager. The decoded route collection goes back to a callback the caller
 * supplies. newInstance fills the request POJO, which the base class posts as JSON and parses into
 * GetRouteCollectionResponsePojo. The private listener then converts that response into
 * FriendRoute objects for the caller.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.Settings;
import com.weldania.fi.models.FriendRoute;
import com.weldania.fi.robospice.requests.pojos.GetRouteCollectionRequestPojo;
import com.weldania.fi.robospice.responses.pojos.GetRouteCollectionResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.Collection;

import roboguice.util.temp.Ln;

/**
 * This API request will get multiple routes of a user between a start and an end id
 */
public class MopsiGetRouteCollectionRequest extends MopsiHttpJsonRequest<GetRouteCollectionResponsePojo> {
	
	/**
	 * Neither method is called when execute returns null, because in that case no request was
	 * queued.
	 */
	public interface MopsiGetRouteCollectionRequestListener {
		  void onRequestSuccess(Collection<FriendRoute> routeCollection);
		  void onRequestFail();
	}
	
	private static class GetRouteCollectionRequestListener extends AbsMopsiRequestListener<GetRouteCollectionResponsePojo> {
		//Listener
		private MopsiGetRouteCollectionRequestListener listener;

		
		//Constructor
		public GetRouteCollectionRequestListener(
				MopsiGetRouteCollectionRequestListener listener) {
			this.listener = listener;
		}

		@Override
		public void onRequestSuccess(GetRouteCollectionResponsePojo result) {
			// With a null listener the conversion is skipped as well, so the parsed response is
			// simply dropped.
			if(listener != null) listener.onRequestSuccess(result.toRouteCollection());
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Every failure is logged and reported as onRequestFail, whatever its cause; unlike
			// the rating requests, no NetworkUnreachableEvent is posted here.
			Ln.e(spiceException);
			if(listener != null) listener.onRequestFail();
		}
	}
	
	//Creating instance of this request
	public static MopsiGetRouteCollectionRequest newInstance(int userid, int startid, int endid) {
		GetRouteCollectionRequestPojo requestPojo = new GetRouteCollectionRequestPojo();
		requestPojo.setUserid(userid);
		requestPojo.setStartid(startid);
		requestPojo.setEndid(endid);
		
		return new MopsiGetRouteCollectionRequest(requestPojo);
	}
	
	//Constructor
	private MopsiGetRouteCollectionRequest(GetRouteCollectionRequestPojo requestPojo) {
		super(GetRouteCollectionResponsePojo.class, requestPojo);
	}

	
	//Perform request execution
	public MopsiGetRouteCollectionRequest execute(MopsiGetRouteCollectionRequestListener listener) {
		// In offline mode nothing is queued and null is returned, so callers must null-check the
		// result before keeping or cancelling it.
		if(Settings.isOnlineMode()) {
			MopsiApplication.getActivitySpiceManager().execute(this, new GetRouteCollectionRequestListener(listener));
			return this;
		}
		
		return null;
	}
}
