/*
 * Holds one BSSID's frequency and signal from a scan, together with the stored password row for
 * that SSID and BSSID. parse reads the row from AccessPointProvider at once, so every scan queries
 * the provider once per BSSID on the calling thread. The getters and setters pass through to that
 * row, and saveToDB and deleteDB write it back.
 */
package com.talviria.wifiwarrior.core;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.ScanResult;

/**
 * What one scan result of an AccessPoint holds: its BSSID, frequency and level, and the stored row
 * for its SSID and BSSID.
 */
public class ScanInfo {
	private final String _bssid;
	private final int _frequency;
	private final int _rssi;
	private final Password _row = new Password();

	private ScanInfo(String bssid, int frequency, int rssi) {
		_bssid = bssid;
		_frequency = frequency;
		_rssi = rssi;
	}

	public static ScanInfo parse(Context context, ScanResult result) {
		ScanInfo scanInfo = new ScanInfo(result.BSSID, result.frequency, result.level);
		scanInfo._row.loadDB(context.getContentResolver(), result.SSID, result.BSSID);
		return scanInfo;
	}

	public String getBSSID() {
		return _bssid;
	}

	public int getFrequency() {
		return _frequency;
	}

	public int getRSSI() {
		return _rssi;
	}

	public String getPassword() {
		return _row.getPassword();
	}

	public void setPassword(String password) {
		_row.setPassword(password);
	}

	/**
	 * Null and empty both count as no password.
	 */
	public boolean hasPassword() {
		return _row.getPassword() != null && !_row.getPassword().isEmpty();
	}

	public int getFlag() {
		return _row.getFlag();
	}

	public void setFlag(int flag) {
		_row.setFlag(flag);
	}

	public int getCloudFlag() {
		return _row.getCloudFlag();
	}

	public void setCloudFlag(int cloud) {
		_row.setCloudFlag(cloud);
	}

	public int getClicked() {
		return _row.getClicked();
	}

	public void setClicked(int clicked) {
		_row.setClicked(clicked);
	}

	public void saveToDB(ContentResolver cr, String ssid) {
		// The row is keyed by the caller's SSID and this scan's BSSID.
		_row.saveToDB(cr, ssid, _bssid);
	}

	public void deleteDB(ContentResolver cr) {
		_row.deleteDB(cr);
	}
}
