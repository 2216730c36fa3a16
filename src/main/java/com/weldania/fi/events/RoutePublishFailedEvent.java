package com.weldania.fi.events;

/**
 * Failed event on route publishing.
 * 
 */
public class RoutePublishFailedEvent {

}
