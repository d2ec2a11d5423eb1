/*
 * Stand-in for SQLCipher's SQLiteDatabase (net.zetetic:android-database-sqlcipher), whose native
 * library runs only on Android devices. It hands every call on to Android's own
 * android.database.sqlite.SQLiteDatabase and does NOT encrypt: the file is plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
	/**
	 * Only the type is used: the stand-in returns Android's own cursors.
	 */
	public interface CursorFactory {
	}
	
	private final android.database.sqlite.SQLiteDatabase db;
	
	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}
	
	/**
	 * There is no native library to load here.
	 */
	public static void loadLibs(Context context) {
	}
	
	public void execSQL(String sql) {
		db.execSQL(sql);
	}
	
	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}
	
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}
	
	public void close() {
		db.close();
	}
}
