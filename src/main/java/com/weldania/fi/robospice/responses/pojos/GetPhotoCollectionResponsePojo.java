/*
 * Holds the photos list parsed from a JSON response through its @Key field and turns it into
 * GeoPhoto models using each entry's own toPhoto.
 */
package com.weldania.fi.robospice.responses.pojos;

import com.google.api.client.util.Key;
import com.weldania.fi.models.GeoPhoto;

import java.util.ArrayList;
import java.util.List;

public class GetPhotoCollectionResponsePojo {
	@Key
	private List<PhotoResponsePojo> photos;

	public List<PhotoResponsePojo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoResponsePojo> photos) {
		this.photos = photos;
	}

	public ArrayList<GeoPhoto> toPhotoCollection() {
		ArrayList<GeoPhoto> collection = new ArrayList<GeoPhoto>();

		// photos must be set before this call, because its size is read.
		for (int i = 0; i < photos.size(); i++) {
			PhotoResponsePojo pojo = photos.get(i);
			// Null entries are skipped, so three entries with one null give two photos.
			if (pojo != null)
				collection.add(pojo.toPhoto());
		}

		return collection;
	}
}
