package com.weldania.fi.events;

/**
 * Fired when GPS is disabled.
 * 
 */
public class GpsDisabledEvent {

}
