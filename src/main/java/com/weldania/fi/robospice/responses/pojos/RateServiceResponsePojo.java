package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

/**
 * Rating response. A status of "FAIL" means the rating was refused; the rating is the new score
 * the server computed.
 */
public class RateServiceResponsePojo {
	@Key
	private String status;
	@Key
	private double rating;

	public String getStatus() {
		return status;
	}

	public double getRating() {
		return rating;
	}
}
