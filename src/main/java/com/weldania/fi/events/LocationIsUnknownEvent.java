package com.weldania.fi.events;

/**
 * Fired when current location can't be determined.
 * 
 */
public class LocationIsUnknownEvent {

}
