/*
 * Background thread that reads every row from the access point content provider and logs each
 * row's fields, with the password hidden. Both the selection and its arguments end up null, so the
 * query is unfiltered and uses the provider's default order. The cursor is closed once all rows
 * have been logged.
 */
package com.talviria.wifiwarrior.test;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.talviria.wifiwarrior.data.ap.AccessPointProvider;

public class DataProviderTestThread extends Thread{
	private static final String TAG = "DataProviderTestThread";
	private final ContentResolver _cr;
	
	public DataProviderTestThread(ContentResolver cr){
		_cr = cr;
	}

	@Override
	public void run() {
		String[] selectionArgs = new String[] {"1"};
		String selection = null;
		selectionArgs = null;
		Cursor c = _cr.query(AccessPointProvider.CONTENT_URI, null,
				selection, selectionArgs, null);
		
		// With a null cursor nothing is logged. With an empty cursor moveToFirst returns false, so
		// the loop body never runs.
		if(c != null){
			if(c.moveToFirst()){
				do{
					String password = c.getString(c.getColumnIndex("password"));
					// The password is logged as "***" when present and as "null" when absent, so
					// its value never reaches the log.
					Log.d(TAG,String.valueOf(c.getInt(c.getColumnIndex("_id")))
							 + " | "
							+ c.getString(c.getColumnIndex("ssid"))
							+ " | "
							+ c.getString(c.getColumnIndex("mac"))
							+ " | "
							+ (password != null ? "***" : null)
							+ " | "
							+ String.valueOf(c.getInt(c.getColumnIndex("cloud")))
							+ " | "
							+ String.valueOf(c.getInt(c.getColumnIndex("flag")))
							+ " | "
							+ String.valueOf(c.getInt(c.getColumnIndex("clicked"))));
							
					if(c.getString(c.getColumnIndex("password")) == null)
						Log.d(TAG, "Password is null");
				}while(c.moveToNext());
			}
			
			c.close();
		}
	}
}
