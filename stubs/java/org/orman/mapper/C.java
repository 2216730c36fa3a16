/*
 * Stand-in for the ORMAN class org.orman.mapper.C (not served by the Maven registry): makes WHERE
 * conditions. A column is written into the SQL as given (a column name, or Table.column); a value
 * always goes in as a bind argument.
 */
package org.orman.mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class C {

	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	private C() {
	}

	public static Criterion eq(String column, Object value) {
		if (!COLUMN.matcher(column).matches()) {
			throw new IllegalArgumentException("not a column name: " + column);
		}
		if (value == null) {
			return new Criterion(column + " IS NULL", Collections.emptyList());
		}
		return new Criterion(column + " = ?", Collections.singletonList(value));
	}

	public static Criterion and(Criterion... criteria) {
		return join(" AND ", criteria);
	}

	public static Criterion or(Criterion... criteria) {
		return join(" OR ", criteria);
	}

	private static Criterion join(String operator, Criterion... criteria) {
		StringBuilder sql = new StringBuilder("(");
		List<Object> bindArgs = new ArrayList<Object>();
		for (int i = 0; i < criteria.length; i++) {
			if (i > 0) {
				sql.append(operator);
			}
			sql.append(criteria[i].sql);
			bindArgs.addAll(criteria[i].bindArgs);
		}
		return new Criterion(sql.append(')').toString(), bindArgs);
	}
}
