/*
 * Holds the logged-in user's account, counts and Facebook details as plain fields. Other code
 * reads it through Utils.getLoginUser(): the location service sends its id with each address
 * lookup, and MessagePojo marks a message as mine when its sender equals this id.
 */
package com.weldania.fi.models;

import com.weldania.fi.Constants;

/**
 * The logged-in user. A fresh instance has userid -1, which means nobody is logged in.
 */
public class User {
	/**
	 * Until setUserid is called the id stays at the not-logged value, and that value is what
	 * address lookups send for a guest.
	 */
	private int userid = Constants.USER_NOT_LOGGED;
	private String username;
	private String password;
	private String iconLink;
	private int photoCount;
	private int routeCount;
	private String fbName;
	private String fbToken;
	private boolean fbTokenValid;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIconLink() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public int getPhotoCount() {
		return photoCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public int getRouteCount() {
		return routeCount;
	}

	public void setRouteCount(int routeCount) {
		this.routeCount = routeCount;
	}

	public String getFbName() {
		return fbName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}

	public String getFbToken() {
		return fbToken;
	}

	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	public void setFbTokenValid(boolean fbTokenValid) {
		this.fbTokenValid = fbTokenValid;
	}
}
