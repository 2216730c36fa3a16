/*
 * Holds the reply to an upload of tracking points: a list of TrackingMessagePojo entries, an
 * fbstatus string and a flag. All three are bound by @Key and stay null until parsed.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

import java.math.BigDecimal;
import java.util.List;

public class UploadTrackingPointsFlagsResponsePojo {
	public List<TrackingMessagePojo> getMessage() {
		return message;
	}

	public void setMessage(List<TrackingMessagePojo> message) {
		this.message = message;
	}

	public String getFbstatus() {
		return fbstatus;
	}

	public void setFbstatus(String fbstatus) {
		this.fbstatus = fbstatus;
	}

	/**
	 * Converts the raw flag to an int: BigDecimal 3.8 gives 3 and String "2" gives 2. Null or any
	 * other type gives 0, and a non-numeric String throws NumberFormatException.
	 */
	public int getFlag() {
		if (flag instanceof BigDecimal)
			return ((BigDecimal) flag).intValue();
		else if (flag instanceof Integer)
			return ((Integer) flag).intValue();
		else if (flag instanceof Long)
			return ((Long) flag).intValue();
		else if (flag instanceof String)
			return Integer.parseInt((String) flag);
		else
			return 0;
	}

	public void setFlag(Object flag) {
		this.flag = flag;
	}

	@Key
	private List<TrackingMessagePojo> message = null;
	@Key
	private String fbstatus = null;
	@Key
	private Object flag = null;
}
