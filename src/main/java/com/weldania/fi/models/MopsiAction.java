/*
 * Holds one friend activity event in app form. EventPojo.toMopsiAction fills it through the
 * setters, turning the server's lower-case type into an EVENT_TYPE or null and seconds into
 * milliseconds. It then appends each meeting participant to the list that getUserIdNamePairs
 * returns.
 */
package com.weldania.fi.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend activity item from the server. A null type marks an event the app does not know.
 */
public class MopsiAction {

	/**
	 * EventPojo finds a constant by upper-casing the server's type string, so renaming a constant
	 * makes that type arrive as null.
	 */
	public enum EVENT_TYPE {
		MEETING, PASS_BY, STOP_TRACKING, TAKE_PHOTO, UPLOAD_PHOTO, CREATE_GAME, PLAYS_GAME, USER_LEFT, USER_AT, CHANGE_CITY
	}

	private EVENT_TYPE type;
	/**
	 * Only the representative item of a meeting is shown.
	 */
	private boolean representative;
	private int user_id;
	private String user_name;
	/**
	 * Milliseconds.
	 */
	private long timestamp;
	private String service_name;
	private String activity;
	private String game_name;
	private String url;
	/**
	 * Starts empty rather than null, so EventPojo can add participants straight away; passing null
	 * to setUserIdNamePairs would undo that.
	 */
	private List<UserIdNamePair> userIdNamePairs = new ArrayList<UserIdNamePair>();

	public EVENT_TYPE getType() {
		return type;
	}

	public void setType(EVENT_TYPE type) {
		this.type = type;
	}

	public boolean isRepresentative() {
		return representative;
	}

	public void setRepresentative(boolean representative) {
		this.representative = representative;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the live list, not a copy, so anything added through it changes this action.
	 */
	public List<UserIdNamePair> getUserIdNamePairs() {
		return userIdNamePairs;
	}

	public void setUserIdNamePairs(List<UserIdNamePair> userIdNamePairs) {
		this.userIdNamePairs = userIdNamePairs;
	}
}
