package com.bravitor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库: table userinfo holds one row (id 1) with the saved login, the automatic-login flag,
 * the token and the first-start flag ("-1" until the guide has been shown).
 */
public class SqliteUtils {
	private static final String DB_NAME = "bravitor.db";
	private final SQLiteOpenHelper helper;

	public SqliteUtils(Context context) {
		// The application context keeps the helper from holding on to an activity.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file does not yet exist, so the single row is seeded
				// once.
				db.execSQL("CREATE TABLE userinfo (id INTEGER PRIMARY KEY, username TEXT, password TEXT, auto TEXT, token TEXT, first TEXT)");
				db.execSQL("INSERT INTO userinfo (id, username, password, auto, token, first) VALUES (1, NULL, '', 'false', '', '-1')");
			}

			// Left empty: raising the version passed above would change nothing in the table.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** Every row of the table in id order, each as column name → value. */
	public List<Map<String, Object>> queryAll(String table) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The table must have an id column, since rows are ordered by it.
		Cursor c = db.query(table, null, null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.put(c.getColumnName(i), c.getString(i));
				list.add(row);
			}
		} finally {
			c.close();
			// Each call opens and closes the database itself.
			db.close();
		}
		return list;
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Returns the number of rows changed; 0 when the where clause matches none.
			return db.update(table, values, where, args);
		} finally {
			db.close();
		}
	}
}
