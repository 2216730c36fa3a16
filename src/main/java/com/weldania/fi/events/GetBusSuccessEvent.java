/*
 * Carries the bus lines from a successful bus service call. The list reference given to the
 * constructor is kept and returned as is, and the setter can replace it.
 */
package com.weldania.fi.events;

import com.weldania.fi.models.BusLine;

import java.util.ArrayList;

/**
 * Fired on success callback on GET BUS service call.
 */
public class GetBusSuccessEvent {
	private ArrayList<BusLine> serviceCollection;

	public GetBusSuccessEvent(ArrayList<BusLine> serviceCollection) {
		this.serviceCollection = serviceCollection;
	}

	public ArrayList<BusLine> getServiceCollection() {
		return serviceCollection;
	}

	public void setServiceCollection(ArrayList<BusLine> serviceCollection) {
		this.serviceCollection = serviceCollection;
	}
}
