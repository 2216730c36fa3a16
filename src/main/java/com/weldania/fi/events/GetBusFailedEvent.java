package com.weldania.fi.events;

/**
 * Fired on Get Bus service call is failed.
 */
public class GetBusFailedEvent {

}
