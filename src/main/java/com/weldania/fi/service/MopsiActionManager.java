/*
 * Process-wide static store for the MopsiAction list. setActions replaces the list and marks the
 * store initialized, and reset empties the stored list in place.
 */
package com.weldania.fi.service;

import com.weldania.fi.models.MopsiAction;

import java.util.ArrayList;
import java.util.List;

public class MopsiActionManager {
	public static List<MopsiAction> getActions() {
		return actions;
	}

	public static void setActions(List<MopsiAction> actions) {
		MopsiActionManager.actions = actions;
		isInitialized = true;
	}

	/**
	 * Clearing works on the stored list itself, so it also empties the list last passed to
	 * setActions. isInitialized stays true afterwards.
	 */
	static void reset() {
		actions.clear();
	}

	public static int count() {
		return actions.size();
	}

	public static boolean isInitialized() {
		return isInitialized;
	}

	private static boolean isInitialized = false;

	private static List<MopsiAction> actions = new ArrayList<MopsiAction>();
}
