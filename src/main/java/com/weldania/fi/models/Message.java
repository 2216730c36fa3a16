package com.weldania.fi.models;

import org.orman.mapper.Model;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

/**
 * A chat message. The timestamp is in milliseconds. Messages sort oldest first, and two messages
 * compare equal only when time, sender, receiver and content all match, so a sorted set keeps one
 * copy of the same message.
 */
@Entity
public class Message extends Model<Message> implements Comparable<Message> {
	@PrimaryKey(autoIncrement = true)
	public int id;
	public int sender;
	public int receiver;
	public String senderName;
	public String receiverName;
	public String content;
	public boolean mine;
	public boolean read;
	public long timestamp;

	public int getSender() {
		return sender;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public int compareTo(Message another) {
		if (timestamp != another.timestamp) {
			return timestamp < another.timestamp ? -1 : 1;
		}
		if (sender != another.sender) {
			return sender < another.sender ? -1 : 1;
		}
		if (receiver != another.receiver) {
			return receiver < another.receiver ? -1 : 1;
		}
		// A null content sorts before any text.
		if (content == null || another.content == null) {
			return (content == null ? 0 : 1) - (another.content == null ? 0 : 1);
		}
		return content.compareTo(another.content);
	}
}
