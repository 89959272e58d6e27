/*
 * Keeps one password row in memory and moves it to and from AccessPointProvider by id. loadDB
 * finds the row by SSID and BSSID, saveToDB updates by the loaded id or inserts and records the
 * new id, and deleteDB removes by id. The setters change only memory until saveToDB runs.
 */
package com.talviria.wifiwarrior.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.talviria.wifiwarrior.data.ap.AccessPointProvider;

/**
 * One stored row of AccessPointProvider: the password of an SSID (mac null) or of an SSID and
 * BSSID, with its cloud, flag and clicked marks. An id above zero means the row was stored.
 */
public class Password {
	private long _id = 0;
	private String _password = null;
	private int _cloud = 0;
	private int _flag = 0;
	private int _clicked = 0;

	/**
	 * Replaces what this object holds with the stored row; with no row it holds nothing.
	 */
	public void loadDB(ContentResolver cr, String ssid, String bssid) {
		_id = 0;
		_password = null;
		_cloud = _flag = _clicked = 0;
		// SQL never matches NULL with =, so a missing BSSID needs IS NULL and one argument fewer.
		String selection = AccessPointProvider.SSID + "=? AND " + AccessPointProvider.MAC
				+ (bssid == null ? " IS NULL" : "=?");
		String[] args = bssid == null ? new String[] {ssid} : new String[] {ssid, bssid};
		Cursor c = cr.query(AccessPointProvider.CONTENT_URI, null, selection, args, null);
		if (c == null) {
			return;
		}
		// Only the first matching row is read; when none matches, every field stays reset from
		// above.
		if (c.moveToFirst()) {
			_id = c.getLong(c.getColumnIndex(AccessPointProvider._ID));
			_password = c.getString(c.getColumnIndex(AccessPointProvider.PASSWORD));
			_cloud = c.getInt(c.getColumnIndex(AccessPointProvider.CLOUD));
			_flag = c.getInt(c.getColumnIndex(AccessPointProvider.FLAG));
			_clicked = c.getInt(c.getColumnIndex(AccessPointProvider.CLICKED));
		}
		c.close();
	}

	/**
	 * Updates the stored row, or inserts one when there is none (any more).
	 */
	public void saveToDB(ContentResolver cr, String ssid, String bssid) {
		ContentValues values = new ContentValues();
		values.put(AccessPointProvider.SSID, ssid);
		values.put(AccessPointProvider.MAC, bssid);
		values.put(AccessPointProvider.PASSWORD, _password);
		values.put(AccessPointProvider.CLOUD, _cloud);
		values.put(AccessPointProvider.FLAG, _flag);
		values.put(AccessPointProvider.CLICKED, _clicked);
		// Updates by id first; a count of 0 means the row is gone, so a new one is inserted. For
		// example, after deleteDB the id is still 5, the update hits nothing, and the insert gives
		// a fresh id.
		if (_id > 0 && cr.update(AccessPointProvider.CONTENT_URI, values, AccessPointProvider._ID + "=?",
				new String[] {String.valueOf(_id)}) > 0) {
			return;
		}
		Uri uri = cr.insert(AccessPointProvider.CONTENT_URI, values);
		// A failed insert, such as a null ssid against the NOT NULL column, returns no Uri and
		// leaves the id at 0.
		_id = uri == null ? 0 : ContentUris.parseId(uri);
	}

	/**
	 * Deletes the stored row. The id and password stay, so that they can still be moved elsewhere.
	 */
	public void deleteDB(ContentResolver cr) {
		if (_id > 0) {
			cr.delete(AccessPointProvider.CONTENT_URI, AccessPointProvider._ID + "=?", new String[] {String.valueOf(_id)});
		}
	}

	public long getId() {
		return _id;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public int getCloudFlag() {
		return _cloud;
	}

	public void setCloudFlag(int cloud) {
		_cloud = cloud;
	}

	public int getFlag() {
		return _flag;
	}

	public void setFlag(int flag) {
		_flag = flag;
	}

	public int getClicked() {
		return _clicked;
	}

	public void setClicked(int clicked) {
		_clicked = clicked;
	}

	@Override
	public String toString() {
		// Shows only whether a password is set: "***" when present, null otherwise.
		return "Password id:" + _id + " password:" + (_password != null ? "***" : null) + " cloud:" + _cloud
				+ " flag:" + _flag + " clicked:" + _clicked;
	}
}
