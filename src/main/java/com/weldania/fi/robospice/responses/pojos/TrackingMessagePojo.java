/*
 * Wraps one tracking message value whose JSON type varies, and getMessage normalises it to a long.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

import java.math.BigDecimal;

public class TrackingMessagePojo {
	public long getMessage() {
		if (message instanceof BigDecimal)
			return ((BigDecimal) message).longValue();
		else if (message instanceof Integer)
			return ((Integer) message).longValue();
		else if (message instanceof Long)
			return ((Long) message).longValue();
		// Any other Number is narrowed with longValue. Otherwise the value must be a String of
		// digits, so "15" gives 15, while null or non-numeric text throws NumberFormatException.
		if (message instanceof Number)
			return ((Number) message).longValue();
		else
			return Long.parseLong((String) message);
	}
	public void setMessage(Object message) {
		this.message = message;
	}
	@Key
	private Object message;
}
