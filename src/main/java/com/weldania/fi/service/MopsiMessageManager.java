package com.weldania.fi.service;

import com.weldania.fi.Constants;
import com.weldania.fi.MopsiApplication;
import com.weldania.fi.MopsiEventManager;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.events.GetHistoryMessageSuccessEvent;
import com.weldania.fi.events.GetMessageSuccessEvent;
import com.weldania.fi.events.LogoutEvent;
import com.weldania.fi.events.UnreadMessageLoadedEvent;
import com.weldania.fi.models.Friend;
import com.weldania.fi.models.Message;
import com.weldania.fi.robospice.requests.MopsiGetHistoryMessageRequest;
import com.weldania.fi.robospice.requests.MopsiGetMessageRequest;
import com.weldania.fi.robospice.requests.MopsiSendMessageRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sends and fetches chat messages and keeps each conversation in the friend's message store. It
 * registers on the event bus when first used, before the chat screen, so messages are stored
 * before that screen refreshes.
 */
public class MopsiMessageManager {
	private static MopsiMessageManager instance = null;
	private boolean inChat = false;
	private int chatWithFriendId = -1;
	/**
	 * Messages sent from here; each is replaced by the server's copy when the history brings it.
	 */
	private List<Message> sentMessages = new ArrayList<Message>();

	public static MopsiMessageManager getInstance(){
		if(instance == null){
			instance = new MopsiMessageManager();
			MopsiEventManager.register(instance);
		}
		
		return instance;
	}
	
	/**
	 * Null when the friend is unknown or the friend service is gone.
	 */
	private Friend getFriend(int friendId){
		if(MopsiApplication.getFriendService() == null)
			return null;
		return MopsiApplication.getFriendService().getFriend(friendId);
	}
	
	/**
	 * Messages from this friend arrive as read until exitChat.
	 */
	public void beginChat(int friendId){
		inChat = true;
		chatWithFriendId = friendId;
		readAllMessage(friendId);
	}
	
	public void exitChat(){
		inChat = false;
		chatWithFriendId = -1;
	}
	
	public boolean isInChat(){
		return inChat;
	}
	
	public int getChatWithFriendId(){
		return chatWithFriendId;
	}
	
	/**
	 * The message is added to the conversation at once; sending does not wait for the server and
	 * is skipped in offline mode.
	 */
	public void sendMessage(Message message){
		Friend friend = getFriend(message.getReceiver());
		if(friend != null){
			friend.addMessage(message);
			sentMessages.add(message);
		}
		MopsiSendMessageRequest.newInstance(message).execute();
	}
	
	/**
	 * Fetches the unread messages; they arrive as GetMessageSuccessEvent.
	 */
	public void receiveMessage(){
		int loginId = Utils.getLoginUser().getUserid();
		if(loginId != Constants.USER_NOT_LOGGED)
			MopsiGetMessageRequest.newInstance(loginId).execute();
	}
	
	/**
	 * Fetches the latest messages with a friend; they arrive as GetHistoryMessageSuccessEvent.
	 */
	public void receiveHistoryMessage(int friendId){
		int loginId = Utils.getLoginUser().getUserid();
		if(loginId != Constants.USER_NOT_LOGGED)
			MopsiGetHistoryMessageRequest.newInstance(loginId, friendId).execute();
	}
	
	/**
	 * The conversation with a friend, oldest first; empty for an unknown friend.
	 */
	public List<Message> getAllMessages(int friendId){
		Friend friend = getFriend(friendId);
		if(friend == null)
			return new ArrayList<Message>();
		return new ArrayList<Message>(friend.getMessages());
	}
	
	public void readAllMessage(int friendId){
		Friend friend = getFriend(friendId);
		if(friend != null){
			friend.readAllMessage();
			MopsiEventManager.postEvent(new UnreadMessageLoadedEvent());
		}
	}
	
	public int getUnreadMessageCount(){
		int count = 0;
		if(MopsiApplication.getFriendService() != null){
			for(Friend friend : MopsiApplication.getFriendService().getFriends()){
				count += friend.getUnreadMessageCount();
			}
		}
		return count;
	}
	
	public int getUnreadMessageCount(int friendId){
		Friend friend = getFriend(friendId);
		return (friend != null) ? friend.getUnreadMessageCount() : 0;
	}
	
	/**
	 * Received messages are stored under their sender; those from the open chat count as read.
	 * Messages from someone who is not a friend are not kept.
	 */
	public void onEvent(GetMessageSuccessEvent event){
		for(Message message : event.getMessages()){
			message.setMine(false);
			message.setRead(inChat && message.getSender() == chatWithFriendId);
			Friend friend = getFriend(message.getSender());
			// A message already held is not added again, so it is not counted twice as unread.
			if(friend != null && !friend.getMessages().contains(message))
				friend.addMessage(message);
		}
		MopsiEventManager.postEvent(new UnreadMessageLoadedEvent());
	}
	
	/**
	 * History messages are read. A message sent from here is replaced by its server copy, which
	 * has the server's time.
	 */
	public void onEvent(GetHistoryMessageSuccessEvent event){
		Friend friend = getFriend(event.getReceiverId());
		if(friend == null)
			return;
		
		int loginId = Utils.getLoginUser().getUserid();
		for(Message message : event.getMessages()){
			message.setMine(message.getSender() == loginId);
			message.setRead(true);
			if(friend.getMessages().contains(message))
				continue;
			
			if(message.getMine()){
				Iterator<Message> iterator = sentMessages.iterator();
				while(iterator.hasNext()){
					Message sent = iterator.next();
					if(sent.getReceiver() == message.getReceiver() && sent.getContent() != null
							&& sent.getContent().equals(message.getContent())){
						friend.getMessages().remove(sent);
						iterator.remove();
						break;
					}
				}
			}
			friend.addMessage(message);
		}
	}
	
	/**
	 * The friend service drops the friends, and their messages, on logout.
	 */
	public void onEvent(LogoutEvent event){
		exitChat();
		sentMessages.clear();
	}
}
