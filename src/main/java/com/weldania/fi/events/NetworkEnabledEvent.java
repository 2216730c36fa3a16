package com.weldania.fi.events;

/**
 * Fired when Network is enabled.
 * 
 */
public class NetworkEnabledEvent {

}
