/*
 * Android service, both bound and started, that polls the server for the logged-in user's friends
 * every 30 seconds. A Timer fires on its own thread and posts to a Handler, which starts a
 * MopsiGetFriendsRequest only when none is pending. The result returns through the event bus as a
 * success or failure event. On success, friends are merged into a list and an id map; the online
 * count, the login user's counts and MopsiActionManager are updated; then loaded events are
 * posted. Login and registration events start polling, and logout and onDestroy stop it.
 */
package com.weldania.fi.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.EventsLoadedEvent;
import com.weldania.fi.events.FriendsLoadedEvent;
import com.weldania.fi.events.FriendsRequestFailedEvent;
import com.weldania.fi.events.FriendsRequestSuccessEvent;
import com.weldania.fi.events.LoginSuccessPostEvent;
import com.weldania.fi.events.LogoutEvent;
import com.weldania.fi.events.RegisterSuccessPostEvent;
import com.weldania.fi.models.Friend;
import com.weldania.fi.robospice.requests.MopsiGetFriendsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MopsiFriendService extends Service {
	public class UserFriendsListBinder extends Binder {

		public MopsiFriendService getService() {
			return MopsiFriendService.this;
		}

	}

	@Override
	public IBinder onBind(Intent intent) {

		// Returns the single binder instance, whose getService gives clients direct access to this
		// service.
		return userFriendsListBinder;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("UserFriends", "creating friendsService");
		// Registering here lets the onEvent methods receive login, logout and request result
		// events.
		MopsiEventManager.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// as at logout: the actions refer to the friends that go with the service
		stopUpdates();
		MopsiActionManager.reset();
		MopsiEventManager.unregister(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("UserFriends  ", "User Friends Service started");

		startUpdates();

		// START_STICKY asks Android to recreate the service if it is killed, and onStartCommand
		// then calls startUpdates again.
		return START_STICKY;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public long getServiceTime() {
		return serviceTime;
	}

	public ArrayList<Friend> getFriends() {
		return friends;
	}

	public Friend getFriend(int id) {
		// Returns null for ids that are not in the map.
		return (quickFinder.containsKey(id)) ? (quickFinder.get(id)) : null;
	}

	/**
	 * A known id is updated in place through copyFrom, so Friend objects held elsewhere see the
	 * new data. A new friend is added only if its id is neither -1 nor the login user's. Nothing
	 * is removed, so a friend missing from a later response stays listed.
	 */
	private void addFriend(Friend newFriend) {
		if (quickFinder.containsKey(newFriend.getUserid())) {
			Friend existFriend = quickFinder.get(newFriend.getUserid());
			existFriend.copyFrom(newFriend);

			// onlineCount is zeroed before each merge, so it ends as the number of accepted online
			// friends in the latest response: 5 friends with 2 online give 2.
			if (newFriend.isOnline())
				onlineCount++;
		} else if (newFriend.getUserid() != -1
				&& newFriend.getUserid() != Utils.getLoginUser().getUserid()) {
			friends.add(newFriend);
			quickFinder.put(newFriend.getUserid(), newFriend);

			if (newFriend.isOnline())
				onlineCount++;
		}
	}

	private void sortFriends() {
		Collections.sort(friends);
	}

	private void stopRequest() {
		// Only an unfinished request is cancelled. The reference is dropped either way, so the
		// handler may start a new request.
		if (friendRequest != null && !friendRequest.isFinished())
			friendRequest.cancel();

		friendRequest = null;
	}

	private void startUpdates() {
		// The null check prevents a second timer when login events repeat. Nothing starts while no
		// user is logged in.
		if (sheduleTimer == null
				&& MopsiUserManager.getInstance().loginUser().getUserid() != Constants.USER_NOT_LOGGED) {

			stopRequest();

			sheduleTimer = new Timer();
			// A delay of 0 and a period of 30000 ms give one poll at once, then one every 30
			// seconds.
			sheduleTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the timer's thread, and the Handler moves the work to
					// the thread the service was created on.
					handler.sendEmptyMessage(0);
				}
			}, 0, 30000);
		}
	}

	private void stopUpdates() {
		if (sheduleTimer != null) {
			stopRequest();

			sheduleTimer.cancel();
			sheduleTimer = null;

			// Data is cleared only while a timer exists, so a second stopUpdates call has no
			// further effect.
			friends.clear();
			quickFinder.clear();
			onlineCount = 0;
		}
	}

	public void onEvent(LoginSuccessPostEvent event) {
		startUpdates();
	}

	public void onEvent(RegisterSuccessPostEvent event) {
		startUpdates();
	}

	public void onEvent(LogoutEvent event) {
		stopUpdates();
		MopsiActionManager.reset();
	}

	public void onEvent(FriendsRequestSuccessEvent event) {
		// Clearing the reference lets the next timer tick issue a new request.
		friendRequest = null;

		serviceTime = event.getServiceTime();

		// A positive message count triggers MopsiMessageManager.receiveMessage.
		if (event.getMe().getMessageCount() > 0)
			MopsiMessageManager.getInstance().receiveMessage();
		Utils.getLoginUser().setPhotoCount(event.getMe().getPhotoCount());
		Utils.getLoginUser().setRouteCount(event.getMe().getRouteCount());

		onlineCount = 0;
		for (Friend f : event.getFriends()) {
			addFriend(f);
		}

		sortFriends();

		// Actions are replaced after the friends are merged. Both loaded events are posted last,
		// so listeners see the updated list.
		MopsiActionManager.setActions(event.getActions());

		MopsiEventManager.postEvent(new FriendsLoadedEvent());
		MopsiEventManager.postEvent(new EventsLoadedEvent());
	}

	public void onEvent(FriendsRequestFailedEvent event) {
		// On failure only the pending reference is cleared. The next tick retries, and the current
		// friend list is kept.
		friendRequest = null;
	}

	private int onlineCount = 0;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Friend> quickFinder = new HashMap<Integer, Friend>();

	private UserFriendsListBinder userFriendsListBinder = new UserFriendsListBinder();

	private MopsiGetFriendsRequest friendRequest = null;
	private ArrayList<Friend> friends = new ArrayList<Friend>();
	private int selected;
	private long serviceTime;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Position, altitude and accuracy come from three separate getCurrentLocation calls on
			// each tick.
			int loginId = Utils.getLoginUser().getUserid();
			LatLng position = Utils.getCurrentLocation().getLatLng();
			double alt = Utils.getCurrentLocation().getAltitude();
			double accuracy = Utils.getCurrentLocation().getAccuracy();
			long timestamp = System.currentTimeMillis() / 1000;

			// No request is made while the app has exited, while no user is logged in, or while an
			// earlier request is still pending.
			if (!MopsiApplication.isExited() && loginId != Constants.USER_NOT_LOGGED
					&& friendRequest == null) {
				friendRequest = MopsiGetFriendsRequest.newInstance(loginId,
						position, alt, accuracy, timestamp).execute();
			}
		}
	};
	private Timer sheduleTimer = null;
}
