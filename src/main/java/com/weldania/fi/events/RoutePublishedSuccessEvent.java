package com.weldania.fi.events;

/**
 * Success event for publishing route.
 * 
 */
public class RoutePublishedSuccessEvent {

}
