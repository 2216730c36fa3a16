package com.weldania.fi.events;

import com.weldania.fi.models.Message;

import java.util.List;

/**
 * Fired when the message history with a friend has been loaded.
 */
public class GetHistoryMessageSuccessEvent {
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private List<Message> messages;
	private int receiverId;

	public GetHistoryMessageSuccessEvent(List<Message> messages, int receiverId) {
		this.messages = messages;
		this.receiverId = receiverId;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public int getReceiverId() {
		return receiverId;
	}
}
