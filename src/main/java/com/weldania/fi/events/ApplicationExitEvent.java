package com.weldania.fi.events;

/**
 * Fired when the application exits.
 * 
 */
public class ApplicationExitEvent {

}
