/*
 * Callbacks for Wi-Fi events: refresh, a state change from old to current, scan results, and the
 * connection outcome for an access point.
 */
package com.talviria.wifiwarrior.core;

import android.net.NetworkInfo;

import java.util.List;

public interface IWifiMasterListener {
	void onRefresh();
	void onWifiStateChanged(int oldState, int curState);
	void onScanResult(List<AccessPoint> list);
	void onConnectCompleted(AccessPoint ap, NetworkInfo.DetailedState state);
}
