/*
 * Part of the stand-in for ORMAN's org.orman.mapper (not served by the Maven registry): how one
 * registered entity class maps to its table. The table is named after the class's simple name and
 * each column after its field, both in lower case. The fields mapped are the class's own and its
 * superclasses' (up to Model), less static and transient ones; int, long, short, double, float,
 * boolean, their boxed types and String are kept. The key is the @PrimaryKey field, else a field
 * named "id"; an integer key left 0 (or null) is numbered by the database on insert.
 */
package org.orman.mapper;

import android.database.Cursor;

import org.orman.dbms.Database;
import org.orman.mapper.annotation.Entity;
import org.orman.mapper.annotation.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class EntityMapping {

	final String table;
	private final Class<?> type;
	private final List<Field> fields = new ArrayList<Field>();
	private Field key;

	EntityMapping(Class<?> type) {
		if (!type.isAnnotationPresent(Entity.class)) {
			throw new IllegalArgumentException(type.getName() + " is not an @Entity");
		}
		this.type = type;
		this.table = type.getSimpleName().toLowerCase(Locale.US);
		for (Class<?> c = type; c != null && c != Model.class && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				if (sqlType(field.getType()) == null) {
					throw new IllegalArgumentException("field " + field + " has a type that cannot be mapped");
				}
				field.setAccessible(true);
				fields.add(field);
				if (field.isAnnotationPresent(PrimaryKey.class) || (key == null && field.getName().equals("id"))) {
					key = field;
				}
			}
		}
	}

	static String column(Field field) {
		return field.getName().toLowerCase(Locale.US);
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == long.class || t == short.class || t == boolean.class || t == Integer.class
				|| t == Long.class || t == Short.class || t == Boolean.class) {
			return "INTEGER";
		} else if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
			return "REAL";
		} else if (t == String.class) {
			return "TEXT";
		}
		return null;
	}

	private boolean isNumberedByDatabase(Field field) {
		return field == key && "INTEGER".equals(sqlType(field.getType())) && field.getType() != boolean.class
				&& field.getType() != Boolean.class;
	}

	String createTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i > 0 ? ", " : "").append('"').append(column(field)).append("\" ").append(sqlType(field.getType()));
			if (field == key) {
				sql.append(" PRIMARY KEY");
				PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
				if (primaryKey != null && primaryKey.autoIncrement() && isNumberedByDatabase(field)) {
					sql.append(" AUTOINCREMENT");
				}
			}
		}
		return sql.append(')').toString();
	}

	void insert(Database database, Object entity) {
		StringBuilder columns = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		boolean numbered = false;
		for (Field field : fields) {
			Object value = get(field, entity);
			if (isNumberedByDatabase(field) && (value == null || ((Number) value).longValue() == 0)) {
				numbered = true;
				continue;
			}
			columns.append(values.isEmpty() ? "" : ", ").append('"').append(column(field)).append('"');
			marks.append(values.isEmpty() ? "?" : ", ?");
			values.add(value);
		}
		String sql = values.isEmpty() ? "INSERT INTO \"" + table + "\" DEFAULT VALUES"
				: "INSERT INTO \"" + table + "\" (" + columns + ") VALUES (" + marks + ")";
		long rowId = database.insert(sql, values.toArray());
		if (numbered) {
			set(key, entity, rowId);
		}
	}

	void delete(Database database, Object entity) {
		if (key == null) {
			throw new IllegalStateException(type.getName() + " has no primary key");
		}
		database.execute("DELETE FROM \"" + table + "\" WHERE \"" + column(key) + "\" = ?",
				new Object[] { get(key, entity) });
	}

	/**
	 * @return a new entity with its fields set from the cursor's current row, by column name
	 */
	Object read(Cursor cursor) {
		Object entity;
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot make a " + type.getName() + " with no arguments", e);
		}
		for (Field field : fields) {
			int index = cursor.getColumnIndex(column(field));
			if (index < 0) {
				continue;
			}
			Class<?> t = field.getType();
			if (cursor.isNull(index)) {
				if (!t.isPrimitive()) {
					set(field, entity, null);
				}
			} else if (t == String.class) {
				set(field, entity, cursor.getString(index));
			} else if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
				set(field, entity, cursor.getDouble(index));
			} else {
				set(field, entity, cursor.getLong(index));
			}
		}
		return entity;
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sets a field from a String, a Long (integers and booleans) or a Double (decimals), or null.
	 */
	private static void set(Field field, Object entity, Object value) {
		Class<?> t = field.getType();
		Object converted = value;
		if (value instanceof Long) {
			long l = (Long) value;
			if (t == int.class || t == Integer.class) {
				converted = (int) l;
			} else if (t == short.class || t == Short.class) {
				converted = (short) l;
			} else if (t == boolean.class || t == Boolean.class) {
				converted = l != 0;
			}
		} else if (value instanceof Double && (t == float.class || t == Float.class)) {
			converted = (float) (double) (Double) value;
		}
		try {
			field.set(entity, converted);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
