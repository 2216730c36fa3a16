package com.weldania.fi.events;

/**
 * Fired when the network can't be reached.
 * 
 */
public class NetworkUnreachableEvent {

}
