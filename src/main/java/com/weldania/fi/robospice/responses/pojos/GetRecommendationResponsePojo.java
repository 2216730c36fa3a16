/*
 * Carries the recommendations list parsed from a JSON response and converts it into MopsiService
 * models through each item's toService.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.MopsiService;

import java.util.ArrayList;
import java.util.List;

public class GetRecommendationResponsePojo {
	@Key
	private List<RecommendationItemPojo> recommendations;

	public List<RecommendationItemPojo> getRecommendations() {
		return recommendations;
	}

	public void setRecommendations(List<RecommendationItemPojo> recommendations) {
		this.recommendations = recommendations;
	}

	public ArrayList<MopsiService> toServiceCollection() {
		ArrayList<MopsiService> collection = new ArrayList<MopsiService>();

		// recommendations must be non-null here, since its size is read directly.
		for (int i = 0; i < recommendations.size(); i++) {
			RecommendationItemPojo servicePojo = recommendations.get(i);
			if (servicePojo != null) {
				MopsiService service = servicePojo.toService();
				// Both null entries and entries whose toService returns null are dropped, so the
				// result can be shorter than the parsed list.
				if (service != null) {
					collection.add(servicePojo.toService());
				}
			}
		}

		return collection;
	}
}
