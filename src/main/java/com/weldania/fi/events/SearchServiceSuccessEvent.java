/*
 * Carries the service list from a successful search. The constructor keeps the list reference as
 * given and the setter can replace it, so readers get whichever list was set last.
 */
package com.weldania.fi.events;

import com.weldania.fi.models.MopsiService;

import java.util.List;

/**
 * Search for services has been finished successfully.
 * 
 */
public class SearchServiceSuccessEvent {
	private List<MopsiService> serviceCollection;

	public SearchServiceSuccessEvent(List<MopsiService> serviceCollection) {
		this.serviceCollection = serviceCollection;
	}

	public List<MopsiService> getServiceCollection() {
		return serviceCollection;
	}

	public void setServiceCollection(List<MopsiService> serviceCollection) {
		this.serviceCollection = serviceCollection;
	}

}
