/*
 * Stand-in for the ORMAN class org.orman.sql.Query (not served by the Maven registry): a statement
 * built by ModelQuery. Its SQL has a "?" for each value; the values travel beside it as bind
 * arguments, and Model.fetchQuery binds them when it runs the query.
 */
package org.orman.sql;

public final class Query {

	private final String sql;
	private final Object[] bindArgs;
	private final boolean select;

	public Query(String sql, Object[] bindArgs, boolean select) {
		this.sql = sql;
		this.bindArgs = bindArgs;
		this.select = select;
	}

	/**
	 * @return the SQL text, with a "?" where each bind argument goes
	 */
	public String getExecutableSql() {
		return sql;
	}

	public Object[] getBindArgs() {
		return bindArgs.clone();
	}

	/**
	 * @return true for a SELECT, which returns rows; false for a DELETE
	 */
	public boolean isSelect() {
		return select;
	}
}
