package com.weldania.fi.events;

/**
 * Fired when photo is broken
 * 
 */
public class PhotoIsBrokenEvent {

}
