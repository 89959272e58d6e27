/*
 * Serves the single accesspoint SQLite table through the content-provider calls and passes
 * selection, arguments and values straight to SQLiteDatabase. The Uri of each call is not
 * consulted, so every query, update and delete works on the whole table under the given selection.
 * DatabaseHelper opens the database lazily on first use.
 */
package com.talviria.wifiwarrior.data.ap;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stored Wi-Fi passwords: one row for an SSID (mac null) or for an SSID and BSSID.
 */
public class AccessPointProvider extends ContentProvider {
	public static final String AUTHORITY = "com.talviria.wifiwarrior.data.ap";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accesspoint");

	public static final String _ID = "_id";
	public static final String SSID = "ssid";
	public static final String MAC = "mac";
	public static final String PASSWORD = "password";
	public static final String CLOUD = "cloud";
	public static final String FLAG = "flag";
	public static final String CLICKED = "clicked";

	private static final String DB_NAME = "accesspoint.db";
	private static final String TABLE = "accesspoint";

	private SQLiteOpenHelper _helper;

	@Override
	public boolean onCreate() {
		_helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return _helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = _helper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null Uri; Password.saveToDB
		// then keeps an id of 0.
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return _helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return _helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only ssid must be set. A null mac marks an SSID-wide row, and the three marks
			// default to 0 when not given.
			db.execSQL("CREATE TABLE " + TABLE + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SSID + " TEXT NOT NULL, " + MAC + " TEXT, " + PASSWORD + " TEXT, "
					+ CLOUD + " INTEGER NOT NULL DEFAULT 0, " + FLAG + " INTEGER NOT NULL DEFAULT 0, "
					+ CLICKED + " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
