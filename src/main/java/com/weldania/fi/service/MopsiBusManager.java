/*
 * Static, process-wide list of BusLine entries that every caller shares.
 */
package com.weldania.fi.service;

import com.weldania.fi.models.BusLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MopsiBusManager {
	/**
	 * Returns the live list, not a copy.
	 */
	public static List<BusLine> getServices() {
		return services;
	}

	/**
	 * Appends without checking for duplicates; calling resetServices first keeps a refresh from
	 * doubling the entries.
	 */
	public static void addServices(Collection<BusLine> services) {
		MopsiBusManager.services.addAll(services);
	}

	public static void resetServices() {
		services.clear();
	}

	private static ArrayList<BusLine> services = new ArrayList<BusLine>();
}
