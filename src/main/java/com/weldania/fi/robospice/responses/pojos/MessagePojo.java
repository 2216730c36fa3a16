package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.models.Message;

/**
 * One message from the server. The ids and the time arrive as strings.
 */
public class MessagePojo {
	@Key
	private String senderId;
	@Key
	private String senderName;
	@Key
	private String receiverId;
	@Key
	private String receiverName;
	@Key
	private String message;
	/**
	 * Unix seconds.
	 */
	@Key
	private String timestamp;

	/**
	 * The ids and the time are parsed without checks, so a missing or non-numeric value throws
	 * here. The message comes unread, and is mine when the logged-in user sent it.
	 */
	public Message toMessage() {
		Message msg = new Message();
		msg.setSender(Integer.parseInt(senderId));
		msg.setSenderName(senderName);
		msg.setReceiver(Integer.parseInt(receiverId));
		msg.setReceiverName(receiverName);
		msg.setContent(message);
		// Seconds are converted to milliseconds, the unit messages use in the app.
		msg.setTimestamp(Long.parseLong(timestamp) * 1000L);
		msg.setMine(msg.getSender() == Utils.getLoginUser().getUserid());
		msg.setRead(false);
		return msg;
	}
}
