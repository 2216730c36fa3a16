/*
 * Holds the app's single signed-in user and runs login, registration, Facebook sign-in and logout.
 * Calls such as login, register and fbLogin start requests through MopsiLoginRegisterRequest. The
 * results come back as events to the onEvent handlers, which store the user in loginUser, save
 * credentials and flags in Settings, fetch the icon and post follow-up events. sessionStateChanged
 * checks a Facebook session: it either marks the current user's token valid or starts a Facebook
 * login request. loginRequest holds the pending request, so a new login or register cancels the
 * old one first.
 */
package com.weldania.fi.service;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.ResourceUtils;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.LoginFailedEvent;
import com.weldania.fi.events.LoginSuccessEvent;
import com.weldania.fi.events.LoginSuccessPostEvent;
import com.weldania.fi.events.LogoutEvent;
import com.weldania.fi.events.RegisterFailedEvent;
import com.weldania.fi.events.RegisterSuccessEvent;
import com.weldania.fi.events.RegisterSuccessPostEvent;
import com.weldania.fi.lib.R;
import com.weldania.fi.models.User;
import com.weldania.fi.robospice.requests.MopsiBitmapRequest;
import com.weldania.fi.robospice.requests.MopsiLoginRegisterRequest;
import com.weldania.fi.robospice.requests.MopsiLogoutRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MopsiUserManager {
	/**
	 * Created lazily by getInstance. There is no locking, so the lazy creation is not guarded
	 * against two threads.
	 */
	private static MopsiUserManager instance = null;
	private User loginUser = new User();
	/**
	 * The pending login or register request. The success handlers set it back to null.
	 */
	private MopsiLoginRegisterRequest loginRequest = null;
	/**
	 * Starts true. fbLogin and login set it to false, and so does register once its request is
	 * sent. reset sets it back to true.
	 */
	private boolean firstTimeLogin = true;
	private Bitmap icon = null;
	public static MopsiUserManager getInstance(){
		if(instance == null){
			instance = new MopsiUserManager();
			// Registration with MopsiEventManager happens only once, when the instance is first
			// created.
			MopsiEventManager.register(instance);
		}
		
		return instance;
	}
	
	public User loginUser()
	{
		return loginUser;
	}
	
	public boolean isFirstTimeLogin()
	{
		return firstTimeLogin;
	}
	
	/**
	 * Unlike logout, this does not contact the server, does not touch Settings and does not clear
	 * icon.
	 */
	public void reset(){
		firstTimeLogin = true;
		loginUser = new User();
		
		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
			Session.getActiveSession().close();
		}
	}
	
	public void logout(){
		icon = null;
		if(Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
			Session.getActiveSession().close();
		}
		// The logout request must be built before the next line, because it needs the user id that
		// the next line overwrites.
		MopsiLogoutRequest.newInstance(loginUser.getUserid()).execute();		
		loginUser.setUserid(Constants.USER_NOT_LOGGED);
		loginUser.setFbName("");
		
		// Clears the remember flags and the saved password, but keeps the saved username.
		Settings.setRememberUser(false);
		Settings.setPassword("");
		Settings.setRememberUserFb(false);
		MopsiEventManager.postEvent(new LogoutEvent());
	}
	
	public void login(String username, String password){
		if(loginRequest != null && !loginRequest.isFinished())
		{
			loginRequest.cancel();
		}
		
		// A change in either field clears both confirmation flags. For example, stored u1/p1 and a
		// call with u1/p2 resets them, which blocks the offline fallback until a server login
		// succeeds.
		if(!username.equals(Settings.username()) || !password.equals(Settings.password())){
			Settings.setUserIsConfirmed(false);
			Settings.setFacebookConfirmed(false);
		}
		
		// Set even when no request is sent, for example when offline or when the network is
		// unreachable.
		firstTimeLogin = false;
		
		if(Settings.isOnlineMode()){
			if(Utils.isNetworkReachable()){
				Utils.showToast(String.format(ResourceUtils.getString(R.string.login_begin), username));
				loginRequest = MopsiLoginRegisterRequest.newLoginInstance(username, password).execute();
				// The credentials are saved as soon as the request starts, before the server has
				// answered.
				Settings.setUsername(username);
				Settings.setPassword(password);
			}else{
				Utils.showToast(String.format(ResourceUtils.getString(R.string.login_failed), username));
			}
		}else{
			// Offline mode can rebuild the user from Settings only after an earlier confirmed
			// login. It then posts LoginSuccessPostEvent directly, without any network call.
			if(Settings.userIsConfirmed()){
				loginUser = new User();
				loginUser.setUserid(Settings.userid());
				loginUser.setUsername(Settings.username());
				loginUser.setIconLink(Settings.userIconlink());
				loginUser.setPassword(Settings.password());
				Utils.showToast(String.format(ResourceUtils.getString(R.string.no_connection_login_as), loginUser.getUsername()));
				MopsiEventManager.postEvent(new LoginSuccessPostEvent());
			}else{
				Utils.showToast(String.format(ResourceUtils.getString(R.string.login_failed), username));
			}
		}
	}
	
	public void register(String username, String password, String email){
		if(loginRequest != null && !loginRequest.isFinished())
		{
			loginRequest.cancel();
		}
		
		// Confirmation flags are cleared before the network check, so a failed attempt still
		// resets them.
		Settings.setUserIsConfirmed(false);
		Settings.setFacebookConfirmed(false);
		Utils.showToast(String.format(ResourceUtils.getString(R.string.register_begin), username));
		// Needs both a reachable network and online mode. firstTimeLogin is cleared only when the
		// request is actually sent.
		if(Utils.isNetworkReachable() && Settings.isOnlineMode() ){
			loginRequest = MopsiLoginRegisterRequest.newRegisterInstance(username, password, email).execute();
			firstTimeLogin = false;
		}else{
			Utils.showToast(String.format(ResourceUtils.getString(R.string.register_failed), username));
		}
	}
	
	public void fbLogin(final Activity activity){
		firstTimeLogin = false;
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// A cancellation or authorization exception ends the callback silently. Other
				// exceptions still fall through to the isOpened check.
				if(exception instanceof FacebookOperationCanceledException || 
					      exception instanceof FacebookAuthorizationException){
					return;
				}
				
				if (session.isOpened()) {
					// Asks for extra publish and read permissions, then validates the session
					// through sessionStateChanged.
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
		                      activity, Arrays.asList("publish_actions", "email", "user_photos", "read_stream"))
		                      .setDefaultAudience(SessionDefaultAudience.FRIENDS);
		              session.requestNewPublishPermissions(newPermissionsRequest);
					sessionStateChanged(session);
				}
			}
		});
	}
	
	
	/**
	 * Handles a successful server login. It adopts the returned user, saves their details and
	 * marks them confirmed, then sets the remember flags by login type.
	 */
	public void onEvent(LoginSuccessEvent event){
		loginRequest = null;
		loginUser = event.getUser();
		
		Utils.showToast(String.format(ResourceUtils.getString(R.string.login_success), loginUser.getUsername()));
		
		Settings.setUsername(loginUser.getUsername());
		Settings.setPassword(loginUser.getPassword());
		Settings.setUserIconlink(loginUser.getIconLink());
		Settings.setUserIsConfirmed(true);
		Settings.setUserid(loginUser.getUserid());
		if(event.isFbLogin()){
			Settings.setRememberUser(false);
			Settings.setRememberUserFb(true);
			Settings.setFacebookConfirmed(true);
		}else{
			Settings.setRememberUser(true);
			Settings.setRememberUserFb(false);
			//We have got the fbtoken from server side
			if(event.getUser().getFbToken() != null && event.getUser().getFbToken().length() > 0)
			{
				// Only runs when the server returned a Facebook token. The token is rebuilt with
				// this permission list and used to open a session. Success goes on to
				// sessionStateChanged, and failure only shows a toast.
				final List<String> permissions = new ArrayList<String>();
				permissions.add("email");
				permissions.add("user_photos");
				permissions.add("publish_actions");
				permissions.add("publish_stream");
				permissions.add("photo_upload");
				AccessToken token = AccessToken.createFromExistingAccessToken(event.getUser().getFbToken(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, permissions);
				Session.openActiveSessionWithAccessToken(MopsiApplication.getContext(), token, new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if(exception == null){
							sessionStateChanged(session);
						}else{
							Utils.showToast(R.string.facebook_token_validation_error);
						}
						
					}
				});
			}
		}
				
		
		// Fetches the user's icon asynchronously. On success getIcon returns it, and a failure
		// leaves icon unchanged.
		MopsiBitmapRequest.newInstance(loginUser.getIconLink(), 378, 378).execute(new MopsiBitmapRequest.MopsiBitmapRequestListener() {	
			@Override
			public void onRequestSuccess(Bitmap result) {
				icon = result;
			}
			
			@Override
			public void onRequestFail() {
				
			}
		});
		// Posted right after the icon fetch starts, so listeners may run before icon is set.
		MopsiEventManager.postEvent(new LoginSuccessPostEvent());
	}
	
	public Bitmap getIcon(){
		return icon;
	}
	
	/**
	 * On login failure, a previously confirmed account falls back to the saved credentials, just
	 * like the offline path in login. Otherwise it shows the failure detail.
	 */
	public void onEvent(LoginFailedEvent event){		
		if(Settings.userIsConfirmed()){
			loginUser = new User();
			loginUser.setUserid(Settings.userid());
			loginUser.setUsername(Settings.username());
			loginUser.setIconLink(Settings.userIconlink());
			loginUser.setPassword(Settings.password());
			Utils.showToast(String.format(ResourceUtils.getString(R.string.error_connection_login_as), loginUser.getUsername()));
			MopsiEventManager.postEvent(new LoginSuccessPostEvent());
		}else{
			Utils.showToast(String.format(ResourceUtils.getString(R.string.login_failed), event.getDetail()));
		}		
	}
	
	/**
	 * Only the remember flags are cleared, and loginRequest is left as it is.
	 */
	public void onEvent(RegisterFailedEvent event){
		Utils.showToast(String.format(ResourceUtils.getString(R.string.register_failed), event.getDetail()));
		Settings.setRememberUser(false);
		Settings.setRememberUserFb(false);
	}
	
	/**
	 * Mirrors the login success path without any Facebook handling, and ends by posting
	 * RegisterSuccessPostEvent instead.
	 */
	public void onEvent(RegisterSuccessEvent event){
		loginRequest = null;
		loginUser = event.getUser();
		
		Settings.setUsername(loginUser.getUsername());
		Settings.setPassword(loginUser.getPassword());
		Settings.setUserIconlink(loginUser.getIconLink());
		Settings.setUserIsConfirmed(true);
		Settings.setUserid(loginUser.getUserid());
		
		Utils.showToast(String.format(ResourceUtils.getString(R.string.login_success), loginUser.getUsername()));
		
		Settings.setRememberUser(true);
		Settings.setRememberUserFb(false);
		
		
		MopsiBitmapRequest.newInstance(loginUser.getIconLink(), 378, 378).execute(new MopsiBitmapRequest.MopsiBitmapRequestListener() {	
			@Override
			public void onRequestSuccess(Bitmap result) {
				icon = result;
			}
			
			@Override
			public void onRequestFail() {
				
			}
		});
		
		MopsiEventManager.postEvent(new RegisterSuccessPostEvent());
	}
	
	/**
	 * Fetches the Graph user for the session. With no error, an already logged-in user gets their
	 * token marked valid and their Facebook name stored. With no logged-in user, the token is sent
	 * to the server as a Facebook login.
	 */
	private void sessionStateChanged(final Session session){
		Request.executeMeRequestAsync(session, new Request.GraphUserCallback(){

			@Override
			public void onCompleted(GraphUser user, Response response) {
				if(response.getError() == null){
					//A user is already logged in, so only mark the fb token as valid for that user
					if(Utils.getLoginUser().getUserid() != Constants.USER_NOT_LOGGED){
						loginUser.setFbTokenValid(true);
						loginUser.setFbName(user.getName());
						Settings.setFacebookConfirmed(true);
					}else{
						MopsiLoginRegisterRequest
						.newFbLoginInstance(user, session.getAccessToken()).execute();
					}
				
				}else{
					// On a Graph error the toast is shown only to a logged-in user, and the token
					// is cleared in every case.
					loginUser.setFbTokenValid(false);
					Settings.setFacebookConfirmed(false);
					if(loginUser.getUserid() != Constants.USER_NOT_LOGGED){
						Utils.showToast(R.string.facebook_token_validation_error);
					}
					
					//There's an error in the response, need to clear token.
					session.closeAndClearTokenInformation();
				}
			}

		});
	}

}
