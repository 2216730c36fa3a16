/*
 * Home screen that turns a grid of buttons into launches of other activities, with login state,
 * online or offline mode and GPS state deciding what some buttons open and how they look. onCreate
 * only binds views and click listeners, while onResume rebuilds every image, label and badge from
 * Settings and the user, message, camera, action and upload managers. login() and logout() set the
 * account-dependent images, and the onEvent handlers redraw only the part tied to their event
 * type. A back press twice within two seconds stops tracking and exits the application.
 */
package com.weldania.fi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiActivity;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.R;
import com.weldania.fi.Settings;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.custom.ActionInfoView;
import com.weldania.fi.custom.NetworkImageButton;
import com.weldania.fi.events.EventsLoadedEvent;
import com.weldania.fi.events.FriendsLoadedEvent;
import com.weldania.fi.events.GpsStatusChangedEvent;
import com.weldania.fi.events.LoginSuccessPostEvent;
import com.weldania.fi.events.PhotoIsBrokenEvent;
import com.weldania.fi.events.PhotoServiceUpdatedEvent;
import com.weldania.fi.events.ReadBufferedPhotoFinishedEvent;
import com.weldania.fi.events.RegisterSuccessPostEvent;
import com.weldania.fi.events.UnreadMessageLoadedEvent;
import com.weldania.fi.service.MopsiActionManager;
import com.weldania.fi.service.MopsiCameraManager;
import com.weldania.fi.service.MopsiMessageManager;
import com.weldania.fi.service.MopsiUserManager;

public class MainActivity extends MopsiActivity 
{	
	private NetworkImageButton guideButton, trackingButton, cameraButton, settingButton, friendsButton, loginButton;
	private ImageView aboutButton;
	private NetworkImageButton  uploadButton;
	private ActionInfoView actionInfoView;
	private TextView onlineCountTextView;
	private ProgressBar progressBar;
	private FrameLayout bottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		bottom = (FrameLayout) findViewById(R.id.bottom);
		actionInfoView = (ActionInfoView) findViewById(R.id.action);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		onlineCountTextView = (TextView) findViewById(R.id.onlineCount);
		
		uploadButton = (NetworkImageButton) findViewById(R.id.uploadButton);
		uploadButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, UploadingActivity.class);
				startActivity(intent);
			}
		});
		
		aboutButton = (ImageView) findViewById(R.id.aboutButton);
		aboutButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});
		
		
		loginButton = (NetworkImageButton) findViewById(R.id.buttonProfile);
		loginButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Online, a logged-out user gets the login screen and a logged-in one their
				// profile; offline, a logged-in user gets the uploads screen instead, matching the
				// offline label set in login().
				if(Settings.isOnlineMode()){
					if(!Utils.isUserLogged()){
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MainActivity.this, UserProfileActivity.class);
						startActivity(intent);
					}
				}else{
					if(Utils.isUserLogged()){
						Intent intent = new Intent(MainActivity.this, UploadingActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		cameraButton = (NetworkImageButton) findViewById(R.id.buttonCamera);
		cameraButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CameraActivity.class);
				startActivity(intent);
			}
		});
		
		settingButton = (NetworkImageButton) findViewById(R.id.buttonSettings);
		settingButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		friendsButton = (NetworkImageButton) findViewById(R.id.buttonFriends);
		friendsButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Requires online mode and a logged-in user id; the two toasts tell apart offline
				// mode and online-but-logged-out.
				if(Settings.isOnlineMode() && Utils.getLoginUser().getUserid()!=Constants.USER_NOT_LOGGED){
					Intent intent = new Intent(MainActivity.this, FriendsListActivity.class);
					startActivity(intent);
				}else if(!Settings.isOnlineMode()){
					Utils.showToast(R.string.friends_not_available_offline);
				}else{
					Utils.showToast(R.string.login_first);
				}
			}
		});
		
		trackingButton = (NetworkImageButton) findViewById(R.id.buttonTracking);
		trackingButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TrackingActivity.class);
				startActivity(intent);
			}
		});
		
		guideButton = (NetworkImageButton) findViewById(R.id.buttonGuide);
		guideButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(Settings.isOnlineMode()){
					Intent intent = new Intent(MainActivity.this, GuideActivity.class);
					startActivity(intent);
				}else{
					Utils.showToast(R.string.guide_not_available_offline);
				}
			}
		});
		
		// After MopsiApplication reports having exited, its onCreate is run again before this
		// screen carries on.
		if(MopsiApplication.isExited()){
			MopsiApplication.getApplication().onCreate();
		}
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Everything below is reapplied on each resume, so state changed in other screens (login,
		// settings, new photo, GPS) shows up on return.
		updateOnlineCount();
		
		guideButton.setText(R.string.main_button_guide);
		trackingButton.setText(R.string.main_button_tracking);
		cameraButton.setText(R.string.main_button_camera);
		settingButton.setText(R.string.main_button_setting);
		friendsButton.setText(R.string.main_button_friends);
		
		// The camera button shows the current photo as its image when one exists, otherwise the
		// plain camera icon.
		if(MopsiCameraManager.hasPhoto()){
			cameraButton.setDefaultImageFromPath(MopsiCameraManager.getCurrentImage());
		}else{
			cameraButton.setDefaultImage(R.drawable.menu_camera);
		}
		
		updateBadge();
		
		// logout() sets the tracking image to gray, and setTrackingButton right after replaces it
		// with the colour for the current GPS status.
		if(MopsiUserManager.getInstance().loginUser().getUserid() != Constants.USER_NOT_LOGGED){
			login();
		}else{
			logout();
		}
		setTrackingButton();
		
		// Automatic login runs only on the first-time flag; saved username and password take
		// precedence over Facebook login when both are remembered.
		if(MopsiUserManager.getInstance().isFirstTimeLogin()){
			if(Settings.rememberUser()){
				MopsiUserManager.getInstance().login(Settings.username(), Settings.password());
			}else if(Settings.rememberUserFb()){
				MopsiUserManager.getInstance().fbLogin(MainActivity.this);
			}
		}
		
		// login() only sets the badge when the count is positive, so this clears a stale badge; 3
		// unread shows "3", 0 shows nothing.
		int count = MopsiMessageManager.getInstance().getUnreadMessageCount();
		if(count > 0){
			friendsButton.setBadgeText(String.format("%d", count));
		}else{
			friendsButton.setBadgeText("");
		}
		
	}







	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Returns true without adding items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Hides the action panel and resets the login, friends and guide images to their logged-out
	 * look; the guide stays coloured online because it needs no login.
	 */
	private void logout() {
		bottom.setVisibility(View.GONE);
		
		loginButton.setDefaultImage(R.drawable.menu_login);
		loginButton.setText(R.string.main_button_login);
		friendsButton.setDefaultImage(R.drawable.menu_friends_gray);
		trackingButton.setDefaultImage(R.drawable.menu_tracking_gray);
		if(Settings.isOnlineMode()){
			guideButton.setDefaultImage(R.drawable.menu_guide);
		}else{
			guideButton.setDefaultImage(R.drawable.menu_guide_gray);
		}
		
		updateOnlineCount();
	}
	
	/**
	 * Redraws the screen for a logged-in user: online it shows the username and the icon thumbnail
	 * loaded from a URL over the no-photo placeholder, offline it shows the offline-data label and
	 * image.
	 */
	private void login() {
		updateOnlineCount();
		updateActionStatus();
		
		int count = MopsiMessageManager.getInstance().getUnreadMessageCount();
		if(count > 0){
			friendsButton.setBadgeText(count+"");
		}
		
		if(Settings.isOnlineMode()){
			loginButton.setDefaultImage(R.drawable.thumb_nophoto);
			loginButton.setText(Utils.getLoginUser().getUsername());
			loginButton.setImageUrl(Utils.getThumbUrl(MopsiUserManager.getInstance().loginUser().getIconLink()));
		}else{
			loginButton.setDefaultImage(R.drawable.uploads_red);
			loginButton.setText(R.string.main_button_offline_data);
		}
		
		if(Settings.isOnlineMode()){
			friendsButton.setDefaultImage(R.drawable.menu_friends);
		}else{
			friendsButton.setDefaultImage(R.drawable.menu_friends_gray);
		}
		if(Settings.isOnlineMode()){
			guideButton.setDefaultImage(R.drawable.menu_guide);
		}else{
			guideButton.setDefaultImage(R.drawable.menu_guide_gray);
		}
		
		setTrackingButton();
		updateBadge();
	}
	
	/**
	 * Registration success is handled the same way as login success in the next handler.
	 */
	public void onEvent(LoginSuccessPostEvent event) {
		loginButton.setDefaultImage(R.drawable.thumb_nophoto);
		login();
		updateOnlineCount();
	}
	
	public void onEvent(RegisterSuccessPostEvent event) {
		loginButton.setDefaultImage(R.drawable.thumb_nophoto);
		login();
		updateOnlineCount();
	}
	
	public void onEvent(UnreadMessageLoadedEvent event){
		int count = MopsiMessageManager.getInstance().getUnreadMessageCount();
		if(count > 0){
			friendsButton.setBadgeText(String.format("%d", count));
		}else{
			friendsButton.setBadgeText("");
		}
	}
	
	public void onEvent(GpsStatusChangedEvent event) {
		setTrackingButton();
	}
	
	
	/**
	 * With pending actions, the bottom panel shows only the first one from the list and a tap
	 * opens the full action screen; with none, the panel is hidden.
	 */
	private void updateActionStatus(){
		if(MopsiActionManager.count() > 0){
			bottom.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			actionInfoView.setVisibility(View.VISIBLE);
			actionInfoView.setActionInfo(MopsiActionManager.getActions().get(0));
			actionInfoView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, UserActionActivity.class);
					startActivity(intent);
				}
			});
		}else{
			bottom.setVisibility(View.GONE);
		}
	}
	
	private void setTrackingButton() {
		// Maps GPS status to a colour: GPS fix green, network fix yellow, expired fix orange, and
		// waiting, unknown, disabled or any other value gray.
		switch(Utils.getGpsStatus()){
			case WAITING_FOR_GPS: //gray
			case LOCATION_UNKNOWN: //gray
				trackingButton.setDefaultImage(R.drawable.menu_tracking_gray);
				break;
			case GPS_LOCATION: //green
				trackingButton.setDefaultImage(R.drawable.menu_tracking_green);
				break;
			case NETWORK_LOCATION: //yellow
				trackingButton.setDefaultImage(R.drawable.menu_tracking_yellow);
				break;
			case EXPIRED_LOCATION: //orange
				trackingButton.setDefaultImage(R.drawable.menu_tracking_orange);
				break;
			case DISABLED: //gray
				trackingButton.setDefaultImage(R.drawable.menu_tracking_gray);
				break;
			default: 
				trackingButton.setDefaultImage(R.drawable.menu_tracking_gray);
				break;
		}
	}
	
	/**
	 * The friends online count is shown only when online and logged in, since it comes from the
	 * friend service.
	 */
	private void updateOnlineCount(){
		if(Settings.isOnlineMode() && Utils.isUserLogged()){
			onlineCountTextView.setVisibility(View.VISIBLE);
			onlineCountTextView.setText(MopsiApplication.getFriendService().getOnlineCount()+"");
		}else{
			onlineCountTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pending uploads are badged on the upload button online, shown only when nonzero, and on the
	 * login button offline, which opens the uploads screen then; 4 pending offline shows "4" on
	 * the login button.
	 */
	private void updateBadge(){
		int uploadingSize = MopsiApplication.getUploadPhotoService().getUploadingCount();
		
		if(Settings.isOnlineMode()){
			loginButton.setBadgeText("");

			if(uploadingSize>0){
				uploadButton.setBadgeText(uploadingSize+"");
				uploadButton.setVisibility(View.VISIBLE);
			}else{
				uploadButton.setBadgeText("");
				uploadButton.setVisibility(View.INVISIBLE);
			}
		}else{
			uploadButton.setVisibility(View.INVISIBLE);
			if(uploadingSize>0){
				loginButton.setBadgeText(uploadingSize+"");
			}else{
				loginButton.setBadgeText("");
			}
		}
	}
	
	public void onEvent(PhotoServiceUpdatedEvent event){
		// Failed updates leave the badge as it was.
		if(event.isSuccess()){
			updateBadge();
		}
	}
	
	public void onEvent(PhotoIsBrokenEvent event){
		updateBadge();
	}
	
	public void onEvent(ReadBufferedPhotoFinishedEvent event){
		updateBadge();
	}
	
	public void onEvent(EventsLoadedEvent event){
		updateActionStatus();
	}
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always count as the first of a pair.
	 */
	private long exitTime = 0;
	   @Override
	   public boolean onKeyDown(int keyCode, KeyEvent event) {    
	        if ((keyCode == KeyEvent.KEYCODE_BACK)
	                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	            // A press more than 2000 ms after the last toast restarts the pair: a press at t
	            // shows the toast, one at t+1500 exits, one at t+2500 shows the toast again.
	            if ((System.currentTimeMillis() - exitTime) > 2000) {
	                exitTime = System.currentTimeMillis(); 
	                if(MopsiApplication.getTrackingService().isTracking()){
	                	Utils.showToast(R.string.press_again_to_exit_application_tracking);
	                }else{
	                	Utils.showToast(R.string.press_again_to_exit_application_no_data);
	                }
	            } else {
	            	// Tracking is stopped before the application exits, which the tracking toast
	            	// warns about.
	            	if(MopsiApplication.getTrackingService().isTracking())MopsiApplication.getTrackingService().stopTracking(false);
	            	MopsiApplication.exit();
	                finish();    
	            }
	            // Consumes the back key, so the default finish happens only through the second
	            // press.
	            return true;
	        }    
	        return super.onKeyDown(keyCode, event);        
	    }
	   
	   public void onEvent(FriendsLoadedEvent event){
		   updateOnlineCount();
	   }
}
