package com.weldania.fi.events;

/**
 * Fired when GPS is enabled.
 * 
 */
public class GpsEnabledEvent {

}
