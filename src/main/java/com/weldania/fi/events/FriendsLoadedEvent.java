package com.weldania.fi.events;

/**
 * Fired when friends list has been loaded.
 * 
 */
public class FriendsLoadedEvent {

}
