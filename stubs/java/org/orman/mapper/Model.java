/*
 * Stand-in for the ORMAN class org.orman.mapper.Model (not served by the Maven registry): the base
 * of a registered entity, which is kept as one row of its table (see EntityMapping), and the runner
 * of ModelQuery queries.
 */
package org.orman.mapper;

import android.database.Cursor;

import org.orman.sql.Query;

import java.util.ArrayList;
import java.util.List;

public class Model<E> {

	/**
	 * Writes this entity as a new row; an integer key left 0 gets the new row's id.
	 */
	public void insert() {
		MappingSession.getEntity(getClass()).insert(MappingSession.getDatabase(), this);
	}

	/**
	 * Deletes this entity's row, found by its key.
	 */
	public void delete() {
		MappingSession.getEntity(getClass()).delete(MappingSession.getDatabase(), this);
	}

	/**
	 * Runs a query with its bind arguments.
	 * 
	 * @return for a SELECT, one new entity of the given class per row, in the query's order; for a
	 *         DELETE, an empty list
	 */
	public static <T> List<T> fetchQuery(Query query, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (!query.isSelect()) {
			MappingSession.getDatabase().execute(query.getExecutableSql(), query.getBindArgs());
			return result;
		}
		EntityMapping entity = MappingSession.getEntity(type);
		Cursor cursor = MappingSession.getDatabase().query(query.getExecutableSql(), query.getBindArgs());
		try {
			while (cursor.moveToNext()) {
				result.add(type.cast(entity.read(cursor)));
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
