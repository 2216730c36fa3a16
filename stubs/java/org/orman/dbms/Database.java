/*
 * Stand-in for the ORMAN interface org.orman.dbms.Database (not served by the Maven registry): the
 * database MappingSession keeps its entities in. Every value goes in as a bind argument.
 */
package org.orman.dbms;

import android.database.Cursor;

public interface Database {

	/** Runs a statement that returns no rows. */
	void execute(String sql, Object[] bindArgs);

	/** Runs an INSERT and returns the new row's id. */
	long insert(String sql, Object[] bindArgs);

	/** Runs a SELECT; the caller closes the cursor. */
	Cursor query(String sql, Object[] bindArgs);

	/** Whether the database is still there, i.e. not deleted since it was opened. */
	boolean exists();
}
