package com.weldania.fi.models;

/**
 * One participant of a friend action, as a user id with its name.
 */
public class UserIdNamePair {
	private int userid;
	private String username;

	public UserIdNamePair(int userid, String username) {
		this.userid = userid;
		this.username = username;
	}

	public int getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}
}
