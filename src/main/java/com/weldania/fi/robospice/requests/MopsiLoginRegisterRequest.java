package com.weldania.fi.robospice.requests;

import android.os.Build;

import com.facebook.model.GraphUser;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.events.LoginFailedEvent;
import com.weldania.fi.events.LoginSuccessEvent;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.events.RegisterFailedEvent;
import com.weldania.fi.events.RegisterSuccessEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.User;
import com.weldania.fi.robospice.requests.pojos.FBLoginRequestPojo;
import com.weldania.fi.robospice.requests.pojos.LoginAuxiliaryInfoPojo;
import com.weldania.fi.robospice.requests.pojos.LoginRequestPojo;
import com.weldania.fi.robospice.requests.pojos.RegisterRequestPojo;
import com.weldania.fi.robospice.responses.pojos.LoginRegisterResponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.math.BigDecimal;

import roboguice.util.temp.Ln;

/**
 * This API request will handle API for login and register functionalities
 */
public class MopsiLoginRegisterRequest extends MopsiHttpJsonRequest<LoginRegisterResponsePojo> {

	//Status: true-Register / false-Login
	private boolean isRegister = false;
		
	//Internal Listener of MopsiHttpJsonRequest
	private static class LoginRegisterRequestListener extends AbsMopsiRequestListener<LoginRegisterResponsePojo> {
		//Status: true-Register / false-Login
		private boolean isRegister;


		/**
		 * Mode is fixed at construction because the same response pojo means different things for
		 * login and register.
		 */
		public LoginRegisterRequestListener(boolean isRegister) {
			this.isRegister = isRegister;
		}

		@Override
		public void onRequestSuccess(LoginRegisterResponsePojo result) {
			// Any status other than "OK" is ignored; no failure event is posted in that case.
			if(!result.getStatus().equals("OK"))
				return;

			// Success is a String id, or for register a numeric message; any other shape counts as
			// a failure.
			if(result.getId() instanceof String || (isRegister && result.getMessage() instanceof BigDecimal)) {
				//Process the result
				User user = result.toUser();

				//Post event
				if(isRegister) {
					MopsiEventManager.postEvent(new RegisterSuccessEvent(user));
				} else {
					//Check if user is login by Facebook
					boolean isFacebookUser = result.getRequest_type().equals("fb_login");
					
					//Login successful, post LoginSuccessEvent
					MopsiEventManager.postEvent(new LoginSuccessEvent(user, isFacebookUser));
				}			
			} else {
				// For register the server message is cast to String, so a non-string message would
				// throw here.
				if(isRegister) {
					//Register failed
					MopsiEventManager.postEvent(new RegisterFailedEvent(
							(String)result.getMessage()));
				} else {
					//Login failed
					MopsiEventManager.postEvent(new LoginFailedEvent(
							ResourceUtils.getString(R.string.user_or_pass_is_wrong)));
				}
			}		
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// HTTP errors and network failures are reported as network unreachable; other
			// failures are only logged and the UI gets no event.
			if(spiceException.getCause() instanceof IOException) {
				MopsiEventManager.postEvent(new NetworkUnreachableEvent());
			} else {
				Ln.e(spiceException);
			}
		}
	}

	//Creating instance of this request in Facebook mode
	public static MopsiLoginRegisterRequest newFbLoginInstance(GraphUser user, String accessToken) {
		// The email comes from a raw Graph property and may be absent, in which case it is null.
		FBLoginRequestPojo requestPojo = new FBLoginRequestPojo();
		requestPojo.setFbId(user.getId());
		requestPojo.setEmail((String)user.getProperty("email"));
		requestPojo.setFullname(user.getName());
		requestPojo.setFbUsername(user.getUsername());
		requestPojo.setToken(accessToken);

		//Auxiliary info
		LoginAuxiliaryInfoPojo infoPojo = new LoginAuxiliaryInfoPojo();
		infoPojo.setDevice(Build.DEVICE);
		// The same auxiliary device info is attached by every factory so the server can identify
		// the client.
		infoPojo.setOs("Android API" + Build.VERSION.SDK);
		infoPojo.setVersion(MopsiApplication.getAppVersion(MopsiApplication.getContext()));

		requestPojo.setInfo(infoPojo);

		return new MopsiLoginRegisterRequest(requestPojo);
	}

	//Creating instance of this request in Login mode
	public static MopsiLoginRegisterRequest newLoginInstance(String username, String password) {
		LoginRequestPojo requestPojo = new LoginRequestPojo();
		requestPojo.setUsername(username);
		requestPojo.setPassword(password);

		//Auxiliary info
		LoginAuxiliaryInfoPojo infoPojo = new LoginAuxiliaryInfoPojo();
		infoPojo.setDevice(Build.DEVICE);
		infoPojo.setOs("Android API" + Build.VERSION.SDK);
		infoPojo.setVersion(MopsiApplication.getAppVersion(MopsiApplication.getContext()));

		requestPojo.setInfo(infoPojo);

		return new MopsiLoginRegisterRequest(requestPojo);
	}

	//Creating instance of this request in Register mode
	public static MopsiLoginRegisterRequest newRegisterInstance(String username, String password, String email) {
		RegisterRequestPojo requestPojo = new RegisterRequestPojo();
		requestPojo.setUsername(username);
		requestPojo.setPassword(password);
		requestPojo.setEmail(email);

		//Auxiliary info
		LoginAuxiliaryInfoPojo infoPojo = new LoginAuxiliaryInfoPojo();
		infoPojo.setDevice(Build.DEVICE);
		infoPojo.setOs("Android API" + Build.VERSION.SDK);
		infoPojo.setVersion(MopsiApplication.getAppVersion(MopsiApplication.getContext()));

		requestPojo.setInfo(infoPojo);

		return new MopsiLoginRegisterRequest(requestPojo);
	}

	//Constructor in Login mode
	private MopsiLoginRegisterRequest(LoginRequestPojo requestPojo) {
		// Each pojo type picks its own constructor by overload, which sets the login or register
		// mode.
		super(LoginRegisterResponsePojo.class, requestPojo);
		isRegister = false;
	}

	//Constructor in Facebook login mode
	private MopsiLoginRegisterRequest(FBLoginRequestPojo requestPojo) {
		super(LoginRegisterResponsePojo.class, requestPojo);
		isRegister = false;
	}

	//Constructor in Register mode
	private MopsiLoginRegisterRequest(RegisterRequestPojo requestPojo) {
		super(LoginRegisterResponsePojo.class, requestPojo);
		isRegister = true;
	}

	//Perform request execution
	public MopsiLoginRegisterRequest execute() {
		// Unlike most requests this one runs even in offline mode.
		MopsiApplication.getActivitySpiceManager().execute(this, new LoginRegisterRequestListener(isRegister));
		return this;
	}
}
