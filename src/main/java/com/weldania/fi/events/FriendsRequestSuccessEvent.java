/*
 * Mutable holder for one successful result of the friends and events request: the service time,
 * the MeUpdateInfo, the friend list and the action list. The constructor sets all four, and each
 * one has a getter and a setter. The lists are stored by reference as given, not copied, so
 * changes made elsewhere to those lists show through here.
 */
package com.weldania.fi.events;

import com.weldania.fi.models.Friend;
import com.weldania.fi.models.MeUpdateInfo;
import com.weldania.fi.models.MopsiAction;

import java.util.List;

/**
 * Fired on SUCCESS callback on retrieving friends and events service
 * from server.
 * 
 */
public class FriendsRequestSuccessEvent {
	private List<MopsiAction> actions;
	private long serviceTime;
	private MeUpdateInfo me;
	private List<Friend> friends;

	public FriendsRequestSuccessEvent(long serviceTime, MeUpdateInfo me,
			List<Friend> friends, List<MopsiAction> actions) {
		this.serviceTime = serviceTime;
		this.me = me;
		this.friends = friends;
		this.actions = actions;
	}

	public List<MopsiAction> getActions() {
		return actions;
	}

	public void setActions(List<MopsiAction> actions) {
		this.actions = actions;
	}

	public long getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(long serviceTime) {
		this.serviceTime = serviceTime;
	}

	public MeUpdateInfo getMe() {
		return me;
	}

	public void setMe(MeUpdateInfo me) {
		this.me = me;
	}

	public List<Friend> getFriends() {
		return friends;
	}

	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}

}
