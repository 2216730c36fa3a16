/*
 * A static wrapper around one private EventBus shared by the whole app. Subscribers register and
 * unregister their onEvent methods, and postEvent logs each event before delivering it to them.
 * Removing a LocalBroadcastManager receiver is offered separately from the bus.
 */
package com.weldania.fi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import de.greenrobot.event.EventBus;

public class MopsiEventManager {

	// A global EventBus
	private static EventBus mopsiEventBus = new EventBus();

	/**
	 * Unregister a local broadcast receiver
	 */
	public static void unregisterMopsiEvents(Context context,
			BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(context)
				.unregisterReceiver(receiver);
	}

	/**
	 * Post event to EventBus
	 */
	public static void postEvent(Object event) {
		// The log line calls event.toString(), so posting null fails here before reaching the bus.
		Log.d("MopsiEventManager", "Post event: " + event.toString());
		mopsiEventBus.post(event);
	}

	public static void register(Object subscriber) {
		mopsiEventBus.register(subscriber);
	}

	public static void unregister(Object subscriber) {
		mopsiEventBus.unregister(subscriber);
	}

}
