package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

/**
 * Address lookup response; the address is null when the key is absent.
 */
public class GetAddressResponsePojo {
	@Key
	private String address;

	public String getAddress() {
		return address;
	}
}
