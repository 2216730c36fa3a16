/*
 * Stand-in for the ORMAN class org.orman.dbms.sqliteandroid.SQLiteAndroid (not served by the Maven
 * registry): an ORMAN database in a file of Android's own SQLite (android.database.sqlite), in the
 * app's databases folder. Bind arguments keep their types (numbers stay numbers).
 */
package org.orman.dbms.sqliteandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import org.orman.dbms.Database;

public class SQLiteAndroid implements Database {

	private final Context context;
	private final String databaseName;
	private final SQLiteOpenHelper helper;

	public SQLiteAndroid(Context context, String databaseName) {
		this.context = context;
		this.databaseName = databaseName;
		// The tables are made by MappingSession.start(), so there is no schema to create or upgrade here.
		helper = new SQLiteOpenHelper(context, databaseName, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	@Override
	public void execute(String sql, Object[] bindArgs) {
		helper.getWritableDatabase().execSQL(sql, bindArgs);
	}

	@Override
	public long insert(String sql, Object[] bindArgs) {
		SQLiteStatement statement = helper.getWritableDatabase().compileStatement(sql);
		try {
			bind(statement, bindArgs);
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	@Override
	public Cursor query(String sql, final Object[] bindArgs) {
		// rawQuery() binds only strings, so the arguments are bound by a cursor factory instead.
		return helper.getWritableDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {

			@Override
			public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
				bind(query, bindArgs);
				return new SQLiteCursor(driver, editTable, query);
			}
		}, sql, null, null);
	}

	@Override
	public boolean exists() {
		return context.getDatabasePath(databaseName).exists();
	}

	private static void bind(SQLiteProgram program, Object[] bindArgs) {
		for (int i = 0; i < bindArgs.length; i++) {
			DatabaseUtils.bindObjectToProgram(program, i + 1, bindArgs[i]);
		}
	}
}
