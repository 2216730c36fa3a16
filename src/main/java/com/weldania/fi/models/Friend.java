/*
 * Models a friend's profile, last known position, photo and route counts, online state and message
 * thread. The count setters compare each new value with the stored one to raise "new photo" and
 * "new route" flags, and the readAll methods clear them. compareTo puts online friends before
 * offline ones. Within the same online state it groups friends by how long ago their location was
 * recorded, sorts by distance from the device's current location inside a group, and breaks ties
 * by username. Messages go into a TreeSet, and an unread counter is raised by addMessage and
 * cleared by readAllMessage.
 */
package com.weldania.fi.models;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.Utils;

import java.util.TreeSet;

public class Friend implements Comparable<Friend> {
	private String username;
	private int userid;
	private long loginTime;
	private long locationTime;
	private LatLng latLng;
	private String address;
	private int photoCount;
	private int routeCount;
	private long latestPhoto;
	private long latestRoute;
	private String iconLink;
	private boolean online;

	private boolean hasNewPhoto;
	private boolean hasNewRoute;
	/**
	 * While true, the next count set only stores a baseline, so the first value loaded never
	 * counts as new.
	 */
	private boolean firstSetPhoto = true;
	private boolean firstSetRoute = true;

	private int unreadMessageCount;
	/**
	 * Ordered by Message's own comparison, since the set has no comparator.
	 */
	private TreeSet<Message> messages = new TreeSet<Message>();

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int id) {
		this.userid = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUserName(String name) {
		this.username = name;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public long getLocationTime() {
		return locationTime;
	}

	public void setLocationTime(long locationTime) {
		this.locationTime = locationTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	/**
	 * For example, values 5 then 7 set hasNewPhoto; 5 then 5 leaves it as it was. The flag stays
	 * set until readAllPhoto.
	 */
	public void setPhotoCount(int photoNumber) {
		if (firstSetPhoto) {
			firstSetPhoto = false;
		} else {
			if (this.photoCount != photoNumber) {
				hasNewPhoto = true;
			}
		}
		this.photoCount = photoNumber;
	}

	public int getRouteCount() {
		return routeCount;
	}

	public void setRouteCount(int routeNumber) {
		if (firstSetRoute) {
			firstSetRoute = false;
		} else {
			if (routeCount != routeNumber) {
				hasNewRoute = true;
			}
		}
		this.routeCount = routeNumber;
	}

	public long getLatestPhoto() {
		return latestPhoto;
	}

	public void setLatestPhoto(long latestPhoto) {
		this.latestPhoto = latestPhoto;
	}

	public long getLatestRoute() {
		return latestRoute;
	}

	public void setLatestRoute(long latestRoute) {
		this.latestRoute = latestRoute;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconlink) {
		this.iconLink = iconlink;
	}

	/**
	 * Copies everything except username, userid and messages. Counts go through the setters, so a
	 * changed count raises the new-content flags. The source must have a non-null latLng.
	 */
	public void copyFrom(Friend friend) {
		this.setAddress(friend.address);
		this.setIconLink(friend.iconLink);
		this.setLatestPhoto(friend.latestPhoto);
		this.setLatestRoute(friend.latestRoute);
		this.setLatLng(new LatLng(friend.getLatLng().latitude, friend.getLatLng().longitude));
		this.setLocationTime(friend.locationTime);
		this.setLoginTime(friend.loginTime);
		this.setOnline(friend.online);
		this.setPhotoCount(friend.photoCount);
		this.setRouteCount(friend.routeCount);
	}

	/**
	 * For example, both offline, A located 30 minutes ago (secs 1800, days -1) and B 5 hours ago
	 * (secs 18000, days 0): they land in different groups, and since -1 < 0, A sorts first.
	 */
	@Override
	public int compareTo(Friend another) { // most near first
		// True when exactly one of the two is online; that one sorts first.
		if (!(this.online && another.online) && (this.online || another.online)) {
			if (!this.online && another.online) {
				return 1; // online users come first
			} else if (this.online && !another.online) {
				return -1;
			} else {
				return this.username.compareToIgnoreCase(another.username);
			}
		} else {
			// friend latest location and from current location
			double secs1 = (System.currentTimeMillis() - this.locationTime) / 1000;
			// locationTime is taken as epoch milliseconds; the long division gives whole seconds
			// before the double conversion.
			double secs2 = (System.currentTimeMillis() - another.locationTime) / 1000;
			int days1 = (int) (secs1 / 86400);
			int days2 = (int) (secs2 / 86400);
			// less than an hour ago counts as -1 days
			if (secs1 < 3600) {
				days1 = -1;
			}
			if (secs2 < 3600) {
				days2 = -1;
			}
			// sort friends who has same condition by distance to current
			// location
			if ((days1 < 1 && (days1 == days2))
					|| ((days1 >= 1 && days1 < 7) && (days2 >= 1 && days2 < 7))
					|| ((days1 >= 7 && days1 <= 30) && (days2 >= 7 && days2 <= 30))
					|| ((days1 > 30 && days1 <= 365) && (days2 > 30 && days2 <= 365)) || ((days1 > 365) && (days2 > 365))) {
				// Distances use the device location read at comparison time, so the order can
				// change between sorts.
				LatLng currentlatLng = Utils.getCurrentLocation().getLatLng();
				LatLng thisLatLng = this.latLng;
				LatLng anotherLatLng = another.getLatLng();

				double d1 = MapUtils.distance(currentlatLng, thisLatLng);
				double d2 = MapUtils.distance(currentlatLng, anotherLatLng);
				if (d1 == d2) {
					return this.username.compareToIgnoreCase(another.username);
				} else if (d1 < d2) {
					return -1;
				} else {
					return 1;
				}
			} else {
				// Different age groups are ordered by day count, so more recent locations come
				// first.
				if (days1 == days2) {
					return this.username.compareToIgnoreCase(another.username);
				} else if (days1 < days2) {
					return -1;
				} else if (days1 > days2) {
					return 1;
				} else {
					return this.username.compareToIgnoreCase(another.username);
				}

			}
		}
	}

	/**
	 * Identity is the userid alone; the other fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Friend) {
			Friend another = (Friend) o;
			if (another.userid == this.userid) {
				return true;
			}
		}
		return false;
	}

	public boolean hasNewPhoto() {
		return hasNewPhoto;
	}

	public boolean hasNewRoute() {
		return hasNewRoute;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public TreeSet<Message> getMessages() {
		return messages;
	}

	/**
	 * The counter goes up for each unread message passed in.
	 */
	public void addMessage(Message message) {
		messages.add(message);
		if (!message.getRead()) {
			this.unreadMessageCount++;
		}
	}

	/**
	 * Marks every stored message read and resets the counter.
	 */
	public void readAllMessage() {
		unreadMessageCount = 0;
		for (Message message : messages) {
			message.setRead(true);
		}
	}

	public void readAllPhoto() {
		hasNewPhoto = false;
	}

	public void readAllRoute() {
		hasNewRoute = false;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
