/*
 * Carries the service list from a successful recommendation call. The list is kept by reference as
 * passed to the constructor, and the setter can swap it for another list.
 */
package com.weldania.fi.events;

import com.weldania.fi.models.MopsiService;

import java.util.ArrayList;

/**
 * Fired when GET RECOMMENDATION service send data back.
 */
public class GetRecommendationSuccessEvent {
	private ArrayList<MopsiService> serviceCollection;

	public GetRecommendationSuccessEvent(
			ArrayList<MopsiService> serviceCollection) {
		this.serviceCollection = serviceCollection;
	}

	public ArrayList<MopsiService> getServiceCollection() {
		return serviceCollection;
	}

	public void setServiceCollection(
			ArrayList<MopsiService> serviceCollection) {
		this.serviceCollection = serviceCollection;
	}
}
