package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;

/**
 * Photo upload response. It is parsed with Gson, so the keys are the field names. Any status other
 * than "OK" is a failure explained by the message.
 */
public class UploadPhotoResponsePojo {
	@Key
	private String status;
	@Key
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
