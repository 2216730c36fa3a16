package com.weldania.fi.events;

import com.weldania.fi.models.Message;

import java.util.List;

/**
 * Fired when new messages have been received.
 */
public class GetMessageSuccessEvent {
	/**
	 * Holds the caller's list itself, not a copy.
	 */
	private List<Message> messages;

	public GetMessageSuccessEvent(List<Message> messages) {
		this.messages = messages;
	}

	public List<Message> getMessages() {
		return messages;
	}
}
