package com.weldania.fi.events;

/**
 * Fired when reading buffered photos has finished.
 * 
 */
public class ReadBufferedPhotoFinishedEvent {

}
