/*
 * Sends a text message from one user to another. It copies sender, receiver and content fields of
 * a Message into the request POJO and queues it on the activity SpiceManager. The server's reply
 * is parsed into SendMessageReponsePojo, but nothing reads it, so only failures have any visible
 * effect.
 */
package com.weldania.fi.robospice.requests;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.Settings;
import com.weldania.fi.events.NetworkUnreachableEvent;
import com.weldania.fi.models.Message;
import com.weldania.fi.robospice.requests.pojos.SendMessageRequestPojo;
import com.weldania.fi.robospice.responses.pojos.SendMessageReponsePojo;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.springframework.web.client.HttpClientErrorException;

import roboguice.util.temp.Ln;

/**
 * This API request will send a message to another user
 */
public class MopsiSendMessageRequest extends MopsiHttpJsonRequest<SendMessageReponsePojo> {
	
	//Listener of MopsiRequestListener
	private static class SendMessageRequestListener extends AbsMopsiRequestListener<SendMessageReponsePojo> {		
		public SendMessageRequestListener() {}

		/**
		 * The parsed reply is ignored, so callers get no confirmation that the message was
		 * delivered.
		 */
		@Override
		public void onRequestSuccess(SendMessageReponsePojo result) {

		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// An HttpClientErrorException cause posts NetworkUnreachableEvent; any other failure
			// is only logged.
			if(spiceException.getCause() instanceof HttpClientErrorException) {
				MopsiEventManager.postEvent(new NetworkUnreachableEvent());
			} else {
				Ln.e(spiceException);
			}
		}			
	}
	
	//Creating instance of this request
	public static MopsiSendMessageRequest newInstance(Message message) {
		// Both ids and display names are copied, so the Message should carry the receiver's name
		// as well as its id.
		SendMessageRequestPojo requestPojo = new SendMessageRequestPojo();
		requestPojo.setSenderId(message.getSender());
		requestPojo.setSenderName(message.getSenderName());
		requestPojo.setReceiverId(message.getReceiver());
		requestPojo.setReceiverName(message.getReceiverName());
		requestPojo.setMessage(message.getContent());
		
		return new MopsiSendMessageRequest(requestPojo);
	}
	
	//Constructor
	private MopsiSendMessageRequest(SendMessageRequestPojo requestPojo) {
		super(SendMessageReponsePojo.class, requestPojo);		
	}
		
	//Perform request execution
	public MopsiSendMessageRequest execute() {
		// Offline, null is returned and the message is not sent or queued anywhere.
		if(Settings.isOnlineMode()) {
			MopsiApplication.getActivitySpiceManager().execute(this, new SendMessageRequestListener());
			return this;
		}
		
		return null;
	}
}
