package com.weldania.fi.events;

/**
 * This event is fired on LOGOUT event.
 * 
 */
public class LogoutEvent {

}
