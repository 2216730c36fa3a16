/*
 * Stand-in for the Facebook Android SDK 3.x interface com.facebook.model.GraphUser (not served by the
 * Maven registry): the signed-in user's profile as the "me" request returns it.
 */
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getName();

	String getUsername();

	/**
	 * @return the named profile field (e.g. "email"), null when the profile lacks it
	 */
	Object getProperty(String propertyName);
}
