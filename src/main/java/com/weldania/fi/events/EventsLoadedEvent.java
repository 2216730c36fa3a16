package com.weldania.fi.events;

/**
 * Fired when events have been loaded.
 */
public class EventsLoadedEvent {

}
