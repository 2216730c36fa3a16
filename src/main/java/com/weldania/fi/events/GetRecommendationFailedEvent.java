package com.weldania.fi.events;

/**
 * Fired on failed callback from GET RECOMMENDATION service.
 */
public class GetRecommendationFailedEvent {

}
