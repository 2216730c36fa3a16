package com.weldania.fi.events;

/**
 * Fired when messaging has been done.
 * 
 */
public class SendMessageSuccessEvent {

}
