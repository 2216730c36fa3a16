/*
 * Holds the message text and the photo and route counts of a JSON reply, parsed through @Key
 * fields. The two counts stay raw Object values with no conversion here, so a reader must check
 * their runtime type.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

public class MePojo {
	@Key
	private String message;

	@Key
	private Object photoNumber;
	@Key
	private Object routeNumber;

	public String getMessage() {
		return message;
	}

	public void setMessage(String messageCount) {
		this.message = messageCount;
	}

	public Object getPhotoNumber() {
		return photoNumber;
	}

	public void setPhotoNumber(Object photoNumber) {
		this.photoNumber = photoNumber;
	}

	public Object getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(Object routeNumber) {
		this.routeNumber = routeNumber;
	}
}
