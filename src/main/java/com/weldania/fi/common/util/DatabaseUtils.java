/*
 * Wraps the Orman ORM for the app's local tables: tracking flags and points, camera photos,
 * visited game goals, and description, keyword and location history. Every method builds a Query
 * with ModelQuery and the C condition helpers, logs its SQL, then runs it with Model.fetchQuery.
 * Select methods return the mapped rows, and delete methods run through the same call and ignore
 * its result. The long overloads key on a session start time or photo timestamp, and the int
 * overloads key on the user id.
 */
package com.weldania.fi.common.util;

import android.util.Log;

import com.weldania.fi.models.CameraPhoto;
import com.weldania.fi.models.HistoryDescription;
import com.weldania.fi.models.HistoryLocation;
import com.weldania.fi.models.HistorySearch;
import com.weldania.fi.models.MopsiGameGoal;
import com.weldania.fi.models.MopsiGameGoalModel;
import com.weldania.fi.models.TrackingFlag;
import com.weldania.fi.models.TrackingPoint;

import java.util.ArrayList;
import java.util.List;

import org.orman.mapper.C;
import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.Query;

import roboguice.util.temp.Ln;

public class DatabaseUtils {
	/**
	 * Tracking flag
	 * 
	 * @param startTime
	 */
	public static List<TrackingFlag> getFlags(long startTime) {
		// Matches flags whose start time or end time equals the value, so flags that open or close
		// at that time are both returned.
		Query query = ModelQuery.select().from(TrackingFlag.class)
				.where(C.or(C.eq("starttime", startTime), C.eq("endtime", startTime)))
				.getQuery();

		Ln.d(query.getExecutableSql());
		List<TrackingFlag> modelFlags = Model.fetchQuery(query, TrackingFlag.class);
		return modelFlags;
	}
	
	/**
	 * Uses the same OR condition as getFlags, so it removes exactly the rows getFlags would return
	 * for this time.
	 */
	public static void deleteFlag(long startTime) {
		Query query = ModelQuery.delete().from(TrackingFlag.class)
				.where(C.or(C.eq("starttime", startTime), C.eq("endtime", startTime))).getQuery();

		Ln.d(query.getExecutableSql());
		// The delete statement is executed through fetchQuery, and the returned list is not used.
		Model.fetchQuery(query, TrackingFlag.class);
	}

	/**
	 * Returns all flags of one user, ordered by end time.
	 */
	public static List<TrackingFlag> getTrackingFlag(int userid) {
		Query query = ModelQuery.select().from(TrackingFlag.class)
				.where(C.eq("userid", userid)).orderBy("TrackingFlag.endtime")
				.getQuery();

		Ln.d(query.getExecutableSql());
		List<TrackingFlag> modelFlags = Model.fetchQuery(query,
				TrackingFlag.class);
		return modelFlags;
	}

	/**
	 * Tracking points
	 */
	public static List<TrackingPoint> getTrackingPoints(long timestamp) {
		// Returns the points of one session, picked by their shared start time. No order is
		// requested, so row order is left to the database.
		Query query = ModelQuery.select().from(TrackingPoint.class)
				.where(C.eq("TrackingPoint.starttime", timestamp)).getQuery();

		Log.i("getTrackingPoints", query.getExecutableSql());

		// Get the results and return them.
		List<TrackingPoint> points = Model.fetchQuery(query,
				TrackingPoint.class);
		return points;
	}

	/**
	 * Ordering by start time keeps each session's points next to each other.
	 */
	public static List<TrackingPoint> getTrackingPoints(int userid) {
		Query query = ModelQuery.select().from(TrackingPoint.class)
				.where(C.eq("userid", userid))
				.orderBy("TrackingPoint.starttime").getQuery();

		Log.i("getTrackingPoints", query.getExecutableSql());

		// Get the results and return them.
		List<TrackingPoint> points = Model.fetchQuery(query,
				TrackingPoint.class);
		return points;
	}

	/**
	 * Deletes every point of one session, keyed like getTrackingPoints(long).
	 */
	public static void deleteTrackingPoints(long startTime) {
		Query query = ModelQuery.delete().from(TrackingPoint.class)
				.where(C.eq("starttime", startTime)).getQuery();

		Log.i("deleteTrackingPoints", query.getExecutableSql());
		Model.fetchQuery(query, TrackingPoint.class);
	}

	/**
	 * Deletes all points of the user across every session.
	 */
	public static void deleteTrackingPoints(int userid) {
		Query query = ModelQuery.delete().from(TrackingPoint.class)
				.where(C.eq("userid", userid)).getQuery();

		Log.i("deleteTrackingPoints", query.getExecutableSql());
		Model.fetchQuery(query, TrackingPoint.class);
	}

	public static void deleteTrackingFlag(int userid) {
		Query query = ModelQuery.delete().from(TrackingFlag.class)
				.where(C.eq("userid", userid)).getQuery();

		Log.i("deleteTrackingFlag", query.getExecutableSql());
		Model.fetchQuery(query, TrackingFlag.class);
	}

	/**
	 * Photos
	 * 
	 * @param timestamp
	 */
	public static List<CameraPhoto> getPhotos(long timestamp) {
		// Returns photos whose timestamp equals the given value.
		Query query = ModelQuery.select().from(CameraPhoto.class)
				.where(C.eq("timestamp", timestamp))
				.orderBy("CameraPhoto.timestamp").getQuery();

		Ln.d(query.getExecutableSql());
		List<CameraPhoto> photos = Model.fetchQuery(query, CameraPhoto.class);
		return photos;
	}

	/**
	 * Returns all photos of the user in timestamp order.
	 */
	public static List<CameraPhoto> getPhotos(int userid) {
		Query query = ModelQuery.select().from(CameraPhoto.class)
				.where(C.eq("userid", userid))
				.orderBy("CameraPhoto.timestamp").getQuery();

		Ln.d(query.getExecutableSql());
		List<CameraPhoto> photos = Model.fetchQuery(query, CameraPhoto.class);
		return photos;
	}

	/**
	 * The parameter is matched against the timestamp column, the same key getPhotos(long) uses.
	 */
	public static void deletePhotos(long startTime) {
		Query query = ModelQuery.delete().from(CameraPhoto.class)
				.where(C.eq("timestamp", startTime)).getQuery();

		Log.i("deletePhotos", query.getExecutableSql());
		Model.fetchQuery(query, CameraPhoto.class);
	}

	public static void deletePhotos(int userid) {
		Query query = ModelQuery.delete().from(CameraPhoto.class)
				.where(C.eq("userid", userid)).getQuery();

		Log.i("deletePhotos", query.getExecutableSql());
		Model.fetchQuery(query, CameraPhoto.class);
	}

	/**
	 * Visited Goals
	 * 
	 * @param userid
	 * @param idGame
	 * @param idGoal
	 */
	public static List<MopsiGameGoal> getVisitedGameGoals(int userid,
			int idGame, int idGoal) {
		// Matches user, game and goal at once. An empty list means no such row is stored.
		Query query = ModelQuery
				.select()
				.from(MopsiGameGoal.class)
				.where(C.and(C.eq("idgoal", idGoal), C.eq("userid", userid),
						C.eq("idgame", idGame))).getQuery();

		Ln.d(query.getExecutableSql());
		List<MopsiGameGoal> goals = Model.fetchQuery(query,
				MopsiGameGoal.class);
		return goals;
	}

	public static List<MopsiGameGoal> getVisitedGameGoals(int userid, int idGame) {
		Query query = ModelQuery
				.select()
				.from(MopsiGameGoal.class)
				.where(C.and(C.eq("userid", userid), C.eq("idgame", idGame)))
				.getQuery();

		Ln.d(query.getExecutableSql());
		List<MopsiGameGoal> goals = Model.fetchQuery(query,
				MopsiGameGoal.class);
		return goals;
	}

	/**
	 * Reads the MopsiGameGoalModel table rather than MopsiGameGoal, covering all games of the
	 * user.
	 */
	public static List<MopsiGameGoalModel> getVisitedGameGoals(int userid) {
		Query query = ModelQuery
				.select()
				.from(MopsiGameGoalModel.class)
				.where(C.eq("userid", userid))
				.getQuery();

		Ln.d(query.getExecutableSql());
		List<MopsiGameGoalModel> goals = Model.fetchQuery(query,
				MopsiGameGoalModel.class);
		return goals;
	}

	public static void deleteVisitedGameGoals(int userid, int idGame, int idGoal) {
		// The condition is goal id and user id, applied to the MopsiGameGoalModel table.
		Query query = ModelQuery.delete().from(MopsiGameGoalModel.class)
				.where(C.and(C.eq("idgoal", idGoal), C.eq("userid", userid)))
				.getQuery();
		Log.i("deletegoals", query.getExecutableSql());

		Model.fetchQuery(query, MopsiGameGoalModel.class);
	}

	/**
	 * History
	 * 
	 * @param userid
	 */
		public static List<String> getHistoryDescriptions(int userid) {
		  // The minus prefix orders by id descending and the limit caps the result at 10 rows. For
		  // example, 25 stored entries yield the 10 with the highest ids.
		  Query query = ModelQuery.select().from(HistoryDescription.class).where(C.eq("userid", userid)).orderBy("-HistoryDescription.id").limit(10).getQuery();
		  Ln.d(query.getExecutableSql()); 
		  List<HistoryDescription> histories = Model.fetchQuery(query, HistoryDescription.class);
		  
		  List<String> descriptions = new ArrayList<String>();
		  // A null result still yields an empty list, so callers always get a list of plain
		  // description strings.
		  if (histories != null) {
		  	for (HistoryDescription history : histories) {
		  		descriptions.add(history.getDescription());
		   	}
		  	return descriptions;
		  } else return descriptions;
		  
		}
	
	/**
	 * Every row of this user whose description matches exactly is deleted, duplicates included.
	 */
	public static void deleteDescriptions(int userid, String description) {
		Query query = ModelQuery.delete().from(HistoryDescription.class)
				.where(C.and(C.eq("userid", userid), C.eq("description", description)))
				.getQuery();
		Log.i("deleteDescriptions", query.getExecutableSql());

		Model.fetchQuery(query, HistoryDescription.class);
	}
	
	/**
	 * Same pattern as deleteDescriptions, applied to the search keyword table.
	 */
	public static void deleteKeywords(int userid, String keyword) {
		Query query = ModelQuery.delete().from(HistorySearch.class)
				.where(C.and(C.eq("userid", userid), C.eq("keyword", keyword)))
				.getQuery();
		Log.i("deletekeywords", query.getExecutableSql());

		Model.fetchQuery(query, HistorySearch.class);
	}

	public static List<String> getHistoryKeywords(int userid) {
		// Returns up to 10 keywords, highest id first, built the same way as
		// getHistoryDescriptions, including the empty list on null.
		Query query = ModelQuery.select().from(HistorySearch.class).where(C.eq("userid", userid)).orderBy("-HistorySearch.id").limit(10).getQuery();
		Ln.d(query.getExecutableSql());
		List<HistorySearch> searches = Model.fetchQuery(query, HistorySearch.class);
		List<String> keywords = new ArrayList<String>();
		if (searches != null) {
		    for (HistorySearch search : searches) {
		    	keywords.add(search.getKeyword());		
		    }
		    return keywords;
		} else return keywords;
	}

	/**
	 * Matches on address alone, with no user condition, so every row with that address is removed.
	 */
	public static void deleteAddress(String address) {
		Query query = ModelQuery.delete().from(HistoryLocation.class)
				.where(C.eq("address", address)).getQuery();
		Log.i("deleteAddress", query.getExecutableSql());
		Model.fetchQuery(query, HistoryLocation.class);
	}

	public static List<HistoryLocation> getHistoryLocations() {
		// Returns the 9 rows with the highest ids, with no user condition.
		Query query = ModelQuery.select().from(HistoryLocation.class).orderBy("-HistoryLocation.id").limit(9).getQuery();
		Ln.d(query.getExecutableSql()); //the newest comes in the first
		List<HistoryLocation> locations =  Model.fetchQuery(query, HistoryLocation.class);
		return locations;
	}	
}
