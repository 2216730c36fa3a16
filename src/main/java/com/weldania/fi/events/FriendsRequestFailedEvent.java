package com.weldania.fi.events;

/**
 * Fired if request for friends service has been failed.
 * 
 */
public class FriendsRequestFailedEvent {

}
