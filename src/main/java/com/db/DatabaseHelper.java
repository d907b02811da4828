/*
 * Opens the local SQLite cache and creates every table in TABLES, each with an autoincrement _id
 * plus its own columns. Callers pass a table name and a String map; the helpers turn the map into
 * ContentValues and run updates and deletes on a single key with a bound ? argument. Upgrades drop
 * and rebuild every table, so any version bump discards all cached rows.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.util.Consts;

import java.util.HashMap;
import java.util.Map;

/**
 * maiditoys.db 的本地缓存。调用处传入的库名可为 null，总是打开 Consts.DB_NAME。
 * message_table 的 messageID 唯一：已存的消息再插入返回 -1。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared column list for the media tables. The home, collect, recent and download tables use
	 * exactly this list; the media list table adds summary and userid.
	 */
	private static final String MEDIA = "mediaId TEXT, mediaName TEXT, path TEXT, imageurl TEXT, lrculr TEXT";
	/**
	 * Each entry is {table name, column definitions}. onCreate and onUpgrade both walk this array,
	 * so a table added here is created and dropped along with the rest.
	 */
	private static final String[][] TABLES = {
			{ Consts.USER_TABLE, "uuid TEXT, password TEXT, nickname TEXT, birthday TEXT, phonenumber TEXT, sex TEXT, info TEXT, headimage TEXT, image BLOB" },
			{ Consts.RADIO_TABLE, "userid TEXT, username TEXT, userhead TEXT, Title TEXT, sex TEXT, age TEXT" },
			{ Consts.CLASSLIST_TABLE, "userid TEXT, classname TEXT, category_media_list TEXT" },
			{ Consts.MEDIALIST_TABLE, MEDIA + ", summary TEXT, userid TEXT" },
			{ Consts.MESSAGE_TABLE, "messageID TEXT UNIQUE, sendID TEXT, content TEXT, sendTime TEXT, isread TEXT, UUID TEXT" },
			{ Consts.HOMELIST_TABLE, MEDIA }, { Consts.COLLECT_TABLE, MEDIA },
			{ Consts.RECENTLIST_TABLE, MEDIA }, { Consts.DOWNLOAD_TABLE, MEDIA } };

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, Consts.DB_NAME, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] t : TABLES) {
			// For example, the user table becomes CREATE TABLE with Consts.USER_TABLE as its name,
			// _id INTEGER PRIMARY KEY AUTOINCREMENT, and then uuid TEXT and the other user
			// columns.
			db.execSQL("CREATE TABLE " + t[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + t[1] + ")");
		}
	}

	/** 表里只是服务器数据的缓存，升级时重建 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String[] t : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + t[0]);
		}
		// Recreates the tables after all of them were dropped, leaving them empty.
		onCreate(db);
	}

	private static ContentValues values(HashMap<String, String> map) {
		ContentValues values = new ContentValues();
		// Every value is stored as a string. A null map value is stored as a NULL column.
		for (Map.Entry<String, String> e : map.entrySet()) {
			values.put(e.getKey(), e.getValue());
		}
		return values;
	}

	/** 返回新行的 id，失败（如重复的 messageID）返回 -1 */
	public long insert(String table, HashMap<String, String> map) {
		// SQLiteDatabase.insert reports a constraint failure by returning -1 rather than throwing,
		// so callers must check the result.
		return getWritableDatabase().insert(table, null, values(map));
	}

	public Cursor select(String table) {
		// Returns every column and every row. The caller owns the returned cursor and must close
		// it.
		return getReadableDatabase().query(table, null, null, null, null, null, null);
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/** 返回改动的行数 */
	public int update(String table, String key, String value, HashMap<String, String> map) {
		// key is concatenated in as a column name, while value is bound. For example,
		// update(table, "uuid", u, map) runs UPDATE with WHERE uuid = ? and u as the argument, so
		// key must be a real column name.
		return getWritableDatabase().update(table, values(map), key + " = ?", new String[] { value });
	}

	/**
	 * Changes only the image BLOB column, which in TABLES exists only in the user table.
	 */
	public int updateImage(String table, String key, String value, byte[] image) {
		ContentValues values = new ContentValues();
		values.put("image", image);
		return getWritableDatabase().update(table, values, key + " = ?", new String[] { value });
	}

	public int delete(String table) {
		// The null where clause deletes every row and returns how many were removed.
		return getWritableDatabase().delete(table, null, null);
	}

	public int delete(String table, String key, String value) {
		return getWritableDatabase().delete(table, key + " = ?", new String[] { value });
	}
}
