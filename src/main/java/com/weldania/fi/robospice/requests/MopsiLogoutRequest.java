package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.LogoutEvent;
import com.weldania.fi.robospice.requests.pojos.LogoutRequestPojo;

/**
 * This API request will handle API for logout functionality
 */
public class MopsiLogoutRequest extends MopsiHttpJsonRequest<String> {
	
	//Listener of MopsiRequestListener
	private static class LogoutRequestListener extends AbsMopsiRequestListener<String> {		
		/**
		 * Only success is handled; failures fall through to the base listener.
		 */
		public LogoutRequestListener() {}

		/**
		 * Any reply body, whatever its content, counts as a successful logout.
		 */
		@Override
		public void onRequestSuccess(String result) {
			//Logout successful, post LogoutEvent
			MopsiEventManager.postEvent(new LogoutEvent());
		}
	}
	
	//Creating instance of this request
	public static MopsiLogoutRequest newInstance(int userid) {
		LogoutRequestPojo requestPojo = new LogoutRequestPojo();
		requestPojo.setUser_id(userid);
		
		return new MopsiLogoutRequest(requestPojo);
	}	
	
	//Constructor
	private MopsiLogoutRequest(LogoutRequestPojo requestPojo) {
		super(String.class, requestPojo);		
	}
		
	//Perform request execution
	public MopsiLogoutRequest execute() {
		// Offline mode sends nothing and returns null, and no LogoutEvent is posted.
		if(Settings.isOnlineMode()) {
			MopsiApplication.getActivitySpiceManager().execute(this, new LogoutRequestListener());
			return this;
		}
		
		return null;
	}
}
