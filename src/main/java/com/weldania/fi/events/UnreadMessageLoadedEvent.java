package com.weldania.fi.events;

/**
 * Fired when messages are loaded.
 * 
 */
public class UnreadMessageLoadedEvent {

}
