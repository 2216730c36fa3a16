/*
 * Stand-in for the ORMAN class of the conditions that C makes (not served by the Maven registry):
 * a WHERE condition with a "?" for each value and the values in the same order.
 */
package org.orman.mapper;

import java.util.List;

public final class Criterion {

	final String sql;
	final List<Object> bindArgs;

	Criterion(String sql, List<Object> bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}
}
