package com.weldania.fi.events;

/**
 * Fired on Failed Search Service.
 * 
 */
public class SearchServiceFailedEvent {

}
