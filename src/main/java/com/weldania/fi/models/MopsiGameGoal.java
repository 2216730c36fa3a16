/*
 * Describes one goal of a location game, with coordinates, a visited flag, descriptive text, photo
 * fields and the ids of its game, goal and user; it is annotated as an ORM entity. compareTo sorts
 * unvisited goals before visited ones. Inside each group it sorts by distance from the device's
 * current location, with equal distances ordered by idgoal. insert stores a separate
 * MopsiGameGoalModel holding only the game, goal and user ids, and delete removes those rows
 * through DatabaseUtils.
 */
package com.weldania.fi.models;

import com.google.android.gms.maps.model.LatLng;
import com.weldania.fi.common.util.DatabaseUtils;
import com.weldania.fi.common.util.MapUtils;
import com.weldania.fi.common.util.Utils;

import org.orman.mapper.annotation.Entity;

@Entity
public class MopsiGameGoal implements Comparable<MopsiGameGoal> {
	private int idgame;
	private double latitude;
	private double longitude;
	private int userid;
	private boolean visited = false;
	private String name;
	private String description;
	private String photourl;
	private String address;
	private int photoid;
	private int idgoal;
	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getIdgame() {
		return idgame;
	}

	public void setIdgame(int idgame) {
		this.idgame = idgame;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longtiude) {
		this.longitude = longtiude;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * Builds a new LatLng from the stored doubles on each call.
	 */
	public LatLng getLatLng() {
		return new LatLng(this.latitude, this.longitude);
	}

	/**
	 * Keeps latitude and longitude as two separate fields; the LatLng object itself is not kept.
	 */
	public void setLatLng(LatLng latLng) {
		this.latitude = latLng.latitude;
		this.longitude = latLng.longitude;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIdgoal() {
		return idgoal;
	}

	public void setIdgoal(int idgoal) {
		this.idgoal = idgoal;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPhotoid() {
		return photoid;
	}

	public void setPhotoid(int photoid) {
		this.photoid = photoid;
	}

	/**
	 * Equality depends only on idgoal, matching the zero case in compareTo.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MopsiGameGoal) {
			MopsiGameGoal goal = (MopsiGameGoal) o;
			if (goal.getIdgoal() == this.getIdgoal()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Both distances are measured from the current device location at call time, so a sorted
	 * collection can go stale when the device moves.
	 */
	@Override
	public int compareTo(MopsiGameGoal rhs) {
		double distance1 = MapUtils.distance(this.getLatLng(), Utils.getCurrentLocation().getLatLng());
		double distance2 = MapUtils.distance(rhs.getLatLng(), Utils.getCurrentLocation().getLatLng());
		// For example, A visited at 300 m and B visited at 100 m: distance1 > distance2 returns 1,
		// so B comes first.
		if (this.isVisited() && rhs.isVisited()) {
			if (distance1 > distance2) {
				return 1;
			} else if (distance1 < distance2) {
				return -1;
			} else {
				if (rhs.getIdgoal() == this.getIdgoal()) {
					return 0;
				} else {
					// Different goals at equal distance are ordered by idgoal; 0 is returned only
					// for the same idgoal.
					return this.getIdgoal() > rhs.getIdgoal() ? 1 : -1;
				}
			}
		} else if (this.isVisited()) {
			// Visited goals sort after unvisited ones, whatever their distance.
			return 1;
		} else if (rhs.isVisited()) {
			return -1;
		} else {
			if (distance1 > distance2) {
				return 1;
			} else if (distance1 < distance2) {
				return -1;
			} else {
				if (rhs.getIdgoal() == this.getIdgoal()) {
					return 0;
				} else {
					// For example, two unvisited goals at equal distance with idgoal 4 and 9: 4
					// sorts first.
					return this.getIdgoal() > rhs.getIdgoal() ? 1 : -1;
				}
			}
		}
	}

	/**
	 * Only idgame, idgoal and userid are persisted; name, coordinates and visited state are not.
	 */
	public void insert() {
		MopsiGameGoalModel model = new MopsiGameGoalModel();
		model.setIdgame(idgame);
		model.setIdgoal(idgoal);
		model.setUserid(userid);
		model.insert();
	}

	/**
	 * Deletion is keyed by userid, idgame and idgoal.
	 */
	public void delete() {
		DatabaseUtils.deleteVisitedGameGoals(userid, idgame, idgoal);
	}
}
