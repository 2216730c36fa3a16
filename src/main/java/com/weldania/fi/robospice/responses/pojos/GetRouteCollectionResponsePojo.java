package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.FriendRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * Route collection response. A missing routes key yields an empty list, never null.
 */
public class GetRouteCollectionResponsePojo {
	@Key
	private List<RoutePojo> routes;

	/**
	 * Routes in server order, skipping null entries.
	 */
	public List<FriendRoute> toRouteCollection() {
		List<FriendRoute> collection = new ArrayList<FriendRoute>();
		if (routes != null) {
			for (RoutePojo route : routes) {
				if (route != null)
					collection.add(route.toFriendRoute());
			}
		}
		return collection;
	}
}
