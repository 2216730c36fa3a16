package com.weldania.fi.events;

/**
 * Fired when the message history with a friend could not be loaded.
 */
public class GetHistoryMessageFailedEvent {
	private int receiverId;

	public GetHistoryMessageFailedEvent(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getReceiverId() {
		return receiverId;
	}
}
