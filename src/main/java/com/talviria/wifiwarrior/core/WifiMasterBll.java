/*
 * Gives MainActivity a check for features that need data: checkDataConnection asks
 * DataConnectionManager and, when no data can flow, reports through the activity's toast.
 */
package com.talviria.wifiwarrior.core;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talviria.wifiwarrior.MainActivity;
import com.talviria.wifiwarrior.R;

public class WifiMasterBll {
	private final MainActivity _activity;

	public WifiMasterBll(MainActivity activity) {
		_activity = activity;
	}

	/**
	 * True when a network is up or mobile data is on; otherwise the user is told and false is
	 * returned.
	 */
	public boolean checkDataConnection() {
		DataConnectionManager manager = new DataConnectionManager(
				(ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (manager.isNetworkAvailable() || manager.isMobileDataEnabled()) {
			return true;
		}
		_activity.showToast(_activity.getString(R.string.agree_to_use_data_connection));
		return false;
	}
}
