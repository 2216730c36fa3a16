/*
 * Holds one process-wide list of MopsiService objects in a static field. addServices appends
 * without removing duplicates, resetServices empties it, and getServices returns the live list
 * rather than a copy.
 */
package com.weldania.fi.service;

import com.weldania.fi.models.MopsiService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MopsiServiceManager {
	private static ArrayList<MopsiService> services = new ArrayList<MopsiService>();
	

	public static List<MopsiService> getServices() {
		return services;
	}

	/**
	 * add a collection of services 
	 */
	public static void addServices(Collection<MopsiService> services) {
		MopsiServiceManager.services.addAll(services);
	}

	public static void resetServices() {
		services.clear();
	}
}
