/*
 * Stand-in for the ORMAN class org.orman.mapper.ModelQuery (not served by the Maven registry):
 * builds a SELECT or DELETE on a registered entity's table. orderBy takes "field" or
 * "Entity.field", with a leading "-" for descending order; the values of the WHERE condition and
 * the limit go in as bind arguments.
 */
package org.orman.mapper;

import org.orman.sql.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ModelQuery {

	private static final Pattern FIELD = Pattern.compile("-?[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	private final boolean select;
	private EntityMapping entity;
	private Criterion where;
	private final List<String> orders = new ArrayList<String>();
	private int limit = -1;

	private ModelQuery(boolean select) {
		this.select = select;
	}

	public static ModelQuery select() {
		return new ModelQuery(true);
	}

	public static ModelQuery delete() {
		return new ModelQuery(false);
	}

	public ModelQuery from(Class<?> type) {
		entity = MappingSession.getEntity(type);
		return this;
	}

	public ModelQuery where(Criterion criterion) {
		where = criterion;
		return this;
	}

	public ModelQuery orderBy(String... fields) {
		for (String field : fields) {
			if (!FIELD.matcher(field).matches()) {
				throw new IllegalArgumentException("not a field name: " + field);
			}
			boolean descending = field.startsWith("-");
			String[] parts = field.substring(descending ? 1 : 0).toLowerCase(Locale.US).split("\\.");
			String column = parts.length == 2 ? "\"" + parts[0] + "\".\"" + parts[1] + "\"" : "\"" + parts[0] + "\"";
			orders.add(column + (descending ? " DESC" : " ASC"));
		}
		return this;
	}

	public ModelQuery limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Query getQuery() {
		if (entity == null) {
			throw new IllegalStateException("from() was not called");
		}
		StringBuilder sql = new StringBuilder(select ? "SELECT * FROM \"" : "DELETE FROM \"").append(entity.table).append('"');
		List<Object> bindArgs = new ArrayList<Object>();
		if (where != null) {
			sql.append(" WHERE ").append(where.sql);
			bindArgs.addAll(where.bindArgs);
		}
		if (select) {
			for (int i = 0; i < orders.size(); i++) {
				sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i));
			}
			if (limit >= 0) {
				sql.append(" LIMIT ?");
				bindArgs.add(limit);
			}
		}
		return new Query(sql.toString(), bindArgs.toArray(), select);
	}
}
