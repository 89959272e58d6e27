/*
 * Reads and writes boolean flags by key in one SharedPreferences file, private to this app. The
 * file is reached through the activity given at construction, so that activity must be non-null
 * before any get or set.
 */
package com.talviria.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Perfs {
	
	private static final String PREFS_NAME = "Perfs.util.talviria.com";

	private Activity mContext = null;
	
	
	public Perfs(Activity context) {
		mContext = context;		
	}
	
	public boolean getPerfsBoolean(String key) {
		// All keys share one preferences file, private to this app.
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A key that was never written reads as false.
		return settings.getBoolean(key, false);
	}
	
	public void setPerfsBoolean(String key, boolean bValue) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The commit below writes synchronously, so a read made after this method returns sees the
		// new value.
		editor.putBoolean(key, bValue);
		// Commit the edits!
		editor.commit();
	}
	
	public int getPerfsInt() {
		return 0;
	}
	public void setPerfsInt(int value) {
	}
	
	public String getPerfsString() {
		return "";
	}
	public void setPerfsString() {
	}
}
