/*
 * Marker event with no fields, so receivers react to its type alone.
 */
package com.weldania.fi.events;

public class TrackingStartedEvent {

}
