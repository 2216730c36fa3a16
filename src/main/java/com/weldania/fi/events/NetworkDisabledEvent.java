package com.weldania.fi.events;

/**
 * Fired when Network is disabled.
 * 
 */
public class NetworkDisabledEvent {

}
