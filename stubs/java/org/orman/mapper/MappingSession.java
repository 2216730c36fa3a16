/*
 * Stand-in for the ORMAN class org.orman.mapper.MappingSession (not served by the Maven registry):
 * holds the one database and the registered entity classes; start() makes a table for each entity
 * that does not have one yet.
 */
package org.orman.mapper;

import org.orman.dbms.Database;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MappingSession {

	private static Database database;
	private static final Map<Class<?>, EntityMapping> entities = new LinkedHashMap<Class<?>, EntityMapping>();
	private static boolean started;

	private MappingSession() {
	}

	/**
	 * @return true once start() has run, for as long as the session's database is there: a database
	 *         deleted from under the app (as when its data is cleared) ends the session
	 */
	public static boolean isSessionStarted() {
		return started && database.exists();
	}

	public static void registerDatabase(Database db) {
		database = db;
	}

	public static void registerEntity(Class<?> type) {
		if (!entities.containsKey(type)) {
			entities.put(type, new EntityMapping(type));
		}
	}

	public static void start() {
		if (database == null) {
			throw new IllegalStateException("no database registered");
		}
		for (EntityMapping entity : entities.values()) {
			database.execute(entity.createTableSql(), new Object[0]);
		}
		started = true;
	}

	static Database getDatabase() {
		if (!isSessionStarted()) {
			throw new IllegalStateException("the mapping session has not been started, or its database is gone");
		}
		return database;
	}

	static EntityMapping getEntity(Class<?> type) {
		EntityMapping entity = entities.get(type);
		if (entity == null) {
			throw new IllegalArgumentException(type.getName() + " is not a registered entity");
		}
		return entity;
	}
}
