/*
 * Keeps a live list of Wi-Fi access points and tracks connection progress, reporting both to an
 * IWifiMasterListener. Wi-Fi broadcasts arrive in WifiBroadcastReceiver, which turns each one into
 * a runnable on a one-thread executor. Those runnables rebuild the access point list from
 * configured networks and scan results, or update the connection state. Scanner is a Handler that
 * asks WifiManager for a new scan every ten seconds until paused. onResume must run before
 * broadcasts are handled, and each onResume must be matched by one onPause.
 */
package com.talviria.wifiwarrior.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiMaster {
	private static final String TAG = "WifiMaster";
	
	public static final String CONFIGURED_NETWORKS_CHANGED_ACTION = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
	public static final String LINK_CONFIGURATION_CHANGED_ACTION = "android.net.wifi.LINK_CONFIGURATION_CHANGED";
	
	/**
	 * Access points keyed by printable SSID, so one SSID can map to several entries;
	 * getAccessPointList clears and refills it on every rebuild.
	 */
	private Multimap<String, AccessPoint> _allAPs = new Multimap<String, AccessPoint>();
	
	/**
	 * Set from each NETWORK_STATE_CHANGED broadcast; while it is true, supplicant handshake states
	 * are not passed on as connection progress.
	 */
	private AtomicBoolean _connected = new AtomicBoolean(false);
	private final static int WIFI_RESCAN_INTERVAL_MS = 10 * 1000;
	
	private final Context _context;
	private WifiManager _wifiManager;
	private final IWifiMasterListener _listener;
	private IntentFilter _intentFilter;

	/**
	 * The access point a connect was started for; set only after enableNetwork succeeds, and
	 * cleared once updateConnectionState reports CONNECTED or FAILED for it.
	 */
	private AccessPoint _connectingAP;

	private ExecutorService _executor;
	
	private BroadcastReceiver _receiver ;
	
	/**
	 * Last known state and connection info, first read in the constructor; they mark configured
	 * entries with their current connection state when the list is rebuilt.
	 */
	private NetworkInfo.DetailedState _lastState;
	private WifiInfo _lastWifiInfo;
	
	private Scanner _scanner;
	
    /**
     * Highest priority among configured networks at the last list rebuild; ConnectNetworkRunnable
     * lifts the chosen network above it.
     */
    private int _maxPriority;
   
	
	public WifiMaster(Context context, IWifiMasterListener listener) {
		_context = context;
		_listener = listener;
		
		_wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		_lastWifiInfo = _wifiManager.getConnectionInfo();
		_lastState = WifiInfo.getDetailedStateOf(_lastWifiInfo.getSupplicantState());
		
		// All state changes run on this single thread, so the runnables never overlap in
		// _lastWifiInfo, _connectingAP or _allAPs. The thread ends after a minute without work.
		_executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		_scanner = new Scanner();
		_receiver = new WifiBroadcastReceiver();
		
		_intentFilter = new IntentFilter();
		_intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		_intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		_intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		_intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		_intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		_intentFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		_intentFilter.addAction(CONFIGURED_NETWORKS_CHANGED_ACTION);
		_intentFilter.addAction(LINK_CONFIGURATION_CHANGED_ACTION);
	}

	/**
	 * The receiver is registered after the first scan is queued; the Scanner loop starts only when
	 * a later state update calls resume.
	 */
	public void onResume() {
		if ( _wifiManager.isWifiEnabled() ){
			_executor.submit(new ScanResultRunnable());
		}
		_context.registerReceiver(_receiver, _intentFilter);
	}

	/**
	 * Unregisters the receiver registered in onResume, so calls must alternate with onResume.
	 */
	public void onPause() {
		_context.unregisterReceiver(_receiver);
		_scanner.pause();
	}

	public void pauseWifiScan() {
		_scanner.pause();
	}
	
	public void resumeWifiScan() {
		_scanner.resume();
	}
	
	public void forceScan() {
		if ( _wifiManager.isWifiEnabled() ){
			_executor.submit(new ScanResultRunnable());
		}
	}
	
	public boolean isWifiEnabled() {
		return _wifiManager.isWifiEnabled();
	}
	
	public boolean setWifiEnabled(boolean enabled){
		return _wifiManager.setWifiEnabled(enabled);
	}
	
	public boolean disconnect() {
		return _wifiManager.disconnect();
	}
	
	public boolean connectNetwork(AccessPoint ap) {
		return connectNetwork(ap, null);
	}
	
	/**
	 * Returns false only when there is neither a new password nor a saved network id; true means
	 * the connect was queued, and the outcome comes later through onConnectCompleted.
	 */
	public boolean connectNetwork(AccessPoint ap, String newPassword){
		if (newPassword == null && ap.getNetworkId() < 0) {
			return false;
		}
		_scanner.pause();
		
		_executor.submit(new ConnectNetworkRunnable(ap, newPassword));
		return true;
	}
	
	/**
	 * Runs on the caller's thread: it updates an existing configuration when it already has an id,
	 * otherwise adds it. It returns the new id, or -1 when there is no configuration or
	 * WifiManager fails.
	 */
	public int addNetwork(AccessPoint ap){
		WifiConfiguration config = ap.getWifiConfiguration();
		if (config == null) {
			return -1;
		}
		
		int networkId = -1;
		if (config.networkId >= 0) {
			networkId = _wifiManager.updateNetwork(config);
		} else {
			networkId = _wifiManager.addNetwork(config);
		}
		if (networkId >= 0) {
			config.networkId = networkId;
			ap.updateFlag(-1, 0);
			ap.saveToDB();
		}
		else {
			Log.e(TAG, "Error........");
		}
		return networkId;
	}
	
	/**
	 * Adding and connecting both happen on the executor thread, in that order.
	 */
	public void addNetwork(String ssid, AccessPoint.SECURITY_TYPE securityType, String password){
		_executor.submit(new AddNetworkRunnable(ssid, securityType, password));
	}
	
	
	
	/**
	 * The database record is deleted before WifiManager is asked, whatever its result.
	 */
	public boolean removeNetwork(AccessPoint ap) {
		ap.deleteDB();
		return _wifiManager.removeNetwork(ap.getNetworkId());
	}
	
	/**
	 * Configured networks go in first, then scan results merge into them by SSID. A result that no
	 * entry with the same SSID accepts becomes a new entry. Empty SSIDs and ad-hoc ([IBSS])
	 * results are skipped. If Wi-Fi is not enabled, it returns an empty list with the map cleared.
	 * For example, configured "Home" plus scan results "Home" and "Cafe" give two entries: the
	 * updated "Home" and a new "Cafe".
	 */
	private List<AccessPoint> getAccessPointList() {
		_allAPs.clear();
		
		List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();
		int wifiState = _wifiManager.getWifiState();
		if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
			List<WifiConfiguration> configs = _wifiManager.getConfiguredNetworks();
			
			_maxPriority = 0;
			
			if (configs != null) {
				for (WifiConfiguration config : configs) {
					if (config.priority > _maxPriority) {
						_maxPriority = config.priority;
					}
					AccessPoint ap = new AccessPoint(_context, config);
					ap.update(_lastWifiInfo, _lastState);
					
					accessPoints.add(ap);
					_allAPs.put(ap.getSSID(), ap);
					
					// Re-enable a disabled network without connecting to it
					if (config.status == WifiConfiguration.Status.DISABLED) {
						_wifiManager.enableNetwork(config.networkId, false);
					}
				}
			}
			
			List<ScanResult> results = _wifiManager.getScanResults();
			if (results != null) {
				for (ScanResult result : results) {
					if (result.SSID != null && !result.SSID.isEmpty() && !result.capabilities.contains("[IBSS]")) {
						boolean isUpdated = false;
						List<AccessPoint> aps = _allAPs.getAll(result.SSID);
						for (AccessPoint item : aps) {
							if (item.update(result)) {
								isUpdated = true;
							}
						}
						if (!isUpdated) {
							AccessPoint ap = new AccessPoint(_context, result);
							accessPoints.add(ap);
							_allAPs.put(ap.getSSID(), ap);
						}
					}
				}
			}
			
		}			
		
		return accessPoints;
	}
	
	/**
	 * A null state counts as completed, as do the five end states listed.
	 */
	private boolean isCompleted(NetworkInfo.DetailedState state) {
		if (state == null) {
			return true;
		}
		switch (state) {
			case CONNECTED:
			case DISCONNECTED:
			case FAILED:			
			case BLOCKED:
			case SUSPENDED:
				return true;
				
			default:
				return false;
		}
	}

	/**
	 * Callers pass null info and state to reset every entry for an SSID that is no longer the
	 * active one.
	 */
	private void updateConnectionStateBySSID(String ssid, WifiInfo wifiInfo, NetworkInfo.DetailedState state) {
		List<AccessPoint> aps = _allAPs.getAll(ssid);
		if (aps != null) {
			for (AccessPoint item : aps) {
				item.update(wifiInfo, state);			
			}
		}
	}

	/**
	 * An entry must match both the SSID and the network id; returns null when not associated with
	 * a configured network.
	 */
	private AccessPoint getAccessPoint(WifiInfo wifiInfo) {
		int networkId = wifiInfo.getNetworkId();
		if (networkId < 0) {
			return null;
		}
		List<AccessPoint> aps = _allAPs.getAll(AccessPoint.getPrintableSSID(wifiInfo.getSSID()));
		if (aps != null) {
			for (AccessPoint item : aps) {
				if (item.getNetworkId() == networkId) {
					return item;
				}
			}	
		}
		return null;
	}
	
	/**
	 * Scanning pauses while Wi-Fi is off or an IP address is being obtained. A null state, as sent
	 * for RSSI changes, keeps _lastState.
	 */
	private void updateConnectionState(WifiInfo wifiInfo, NetworkInfo.DetailedState state) {
		if (!_wifiManager.isWifiEnabled()) {
			_scanner.pause();
		} else {
			if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				_scanner.pause();
			} else {
				_scanner.resume();
			}
			
			if (state != null) {
				_lastState = state;
			}
			
			// The old SSID is reset before _lastWifiInfo is replaced, because the reset reads the
			// old value.
			int lastNetworkId = _lastWifiInfo.getNetworkId();
			if (wifiInfo.getNetworkId() != lastNetworkId) {
				updateConnectionStateBySSID(AccessPoint.getPrintableSSID(_lastWifiInfo.getSSID()), null, null);
			}
			_lastWifiInfo = wifiInfo;
			
			if (wifiInfo.getNetworkId() >= 0) {
				updateConnectionStateBySSID(AccessPoint.getPrintableSSID(wifiInfo.getSSID()), wifiInfo, _lastState);
				if (state != NetworkInfo.DetailedState.DISCONNECTED && _connectingAP != null) {
					// Being on another network means the pending connect failed. For example, a
					// connect to id 5 followed by an ASSOCIATING event for id 3 reports FAILED for
					// id 5.
					if (wifiInfo.getNetworkId() != _connectingAP.getNetworkId()) {
						_listener.onConnectCompleted(_connectingAP, NetworkInfo.DetailedState.FAILED);
						_connectingAP = null;
					} else if (state == NetworkInfo.DetailedState.CONNECTED) {
						_listener.onConnectCompleted(_connectingAP, NetworkInfo.DetailedState.CONNECTED);
						_connectingAP = null;
						// Returning here keeps the general CONNECTED report below from notifying
						// the listener a second time.
						return;
					}
				}
				if (_connectingAP == null && state == NetworkInfo.DetailedState.CONNECTED) {
					AccessPoint ap = getAccessPoint(wifiInfo);
					if (ap != null) {
						_listener.onConnectCompleted(ap, NetworkInfo.DetailedState.CONNECTED);
					}
				}
			}
		}
	}
	
	/**
	 * Any supplicant state not listed throws IllegalArgumentException inside onReceive.
	 */
	private static boolean isHandshakeState(SupplicantState state) {
		switch(state) {
			case AUTHENTICATING:
			case ASSOCIATING:
			case ASSOCIATED:
			case FOUR_WAY_HANDSHAKE:
			case GROUP_HANDSHAKE:
				return true;
			case COMPLETED:
			case DISCONNECTED:
			case INTERFACE_DISABLED:
			case INACTIVE:
			case SCANNING:
			case DORMANT:
			case UNINITIALIZED:
			case INVALID:
				return false;
			default:
				throw new IllegalArgumentException("Unknown supplicant state");
		}
	}
		
	private class ScanResultRunnable implements Runnable {
		@Override
		public void run() {
			List<AccessPoint> accessPoints = getAccessPointList();
			_listener.onScanResult(accessPoints);
		}
	}
	
	private class UpdateWifiState implements Runnable {
		private WifiInfo _wifiInfo;
		private NetworkInfo.DetailedState _state;
		
		public UpdateWifiState(WifiInfo info, NetworkInfo.DetailedState state) {
			_wifiInfo = info;
			_state = state;
		}

		/**
		 * onRefresh is sent after every update, including RSSI-only updates with a null state.
		 */
		@Override
		public void run() {
			updateConnectionState(_wifiInfo, _state);
			_listener.onRefresh();
		}
	}

	private class WifiBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				int previous_state = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				_executor.submit(new WifiStateChangedRunnable(state, previous_state));
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				_connected.set(info.isConnected());
				WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
				_executor.submit(new UpdateWifiState(wifiInfo, info.getDetailedState()));
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
				// Handshake states count as progress only while not connected; in any other case
				// only the WifiInfo is refreshed.
				if (!_connected.get() && isHandshakeState(state)) {
					_executor.submit(new UpdateWifiState(wifiInfo, WifiInfo.getDetailedStateOf(state)));
				} else {
					_executor.submit(new UpdateWifiState(wifiInfo, null));
				}
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
				_executor.submit(new UpdateWifiState(wifiInfo, null));
			} else if (   WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)
						|| WifiManager.NETWORK_IDS_CHANGED_ACTION.equals(action)
						|| CONFIGURED_NETWORKS_CHANGED_ACTION.equals(action) 
	                    || LINK_CONFIGURATION_CHANGED_ACTION.equals(action) ) {
				_executor.submit(new ScanResultRunnable());
			}
		}
	}
	
	private class WifiStateChangedRunnable implements Runnable {
		private int _state;
		private int _previous_state;
		
		public WifiStateChangedRunnable(int state, int previous_state) {
			_state = state;
			_previous_state = previous_state;
		}

		@Override
		public void run() {
			if (_state == WifiManager.WIFI_STATE_ENABLED) {
				_scanner.resume();
			} else {
				_scanner.pause();
			}	
			_listener.onWifiStateChanged(_previous_state, _state);
			_lastWifiInfo = _wifiManager.getConnectionInfo();
			_lastState = WifiInfo.getDetailedStateOf(_lastWifiInfo.getSupplicantState());
		}		
	}
	
	private class ConnectNetworkRunnable implements Runnable {
		private AccessPoint _ap;
		private String _password;
		
		public ConnectNetworkRunnable(AccessPoint ap, String password) {
			_ap = ap;
			_password = password;
		}
		
		@Override
		public void run() {
			WifiInfo wifiInfo = _wifiManager.getConnectionInfo();
			int networkId = _ap.getNetworkId();
			if (wifiInfo.getNetworkId() >= 0) {
				_wifiManager.disconnect();
			}
			
			if (_password != null && (networkId < 0 || !_password.equals(_ap.getPassword()))) {
				_ap.createWifiConfiguration(_password);
				addNetwork(_ap);
				networkId = _ap.getNetworkId();
			}
			
			if (networkId < 0) {
				Log.e(TAG, "Error");
			}
			WifiConfiguration config = _ap.getWifiConfiguration();
			// Example: with _maxPriority 7 and the config at 2, the config becomes 8 and so does
			// _maxPriority; a config already at 7 is left unchanged.
			if (config.priority < _maxPriority) {
				++_maxPriority;
				config.priority = _maxPriority;
				_wifiManager.updateNetwork(config);
			}
			// The earlier pending access point is reset before the new one takes its place.
			if (_connectingAP != null) {
				updateConnectionStateBySSID(_connectingAP.getSSID(), null, null);
			}
			// A network the device refuses ends the connect as FAILED, and scanning goes on.
			if (!_wifiManager.enableNetwork(networkId, true)) {
				_scanner.resume();
				_listener.onConnectCompleted(_ap, NetworkInfo.DetailedState.FAILED);
				return;
			}
			// From here, updateConnectionState decides whether this connect succeeded.
			_connectingAP = _ap;
		}
	}
	
	private class AddNetworkRunnable implements Runnable {
		private String _ssid;
		private AccessPoint.SECURITY_TYPE _securityType;
		private String _password;
		
		public AddNetworkRunnable(String ssid, AccessPoint.SECURITY_TYPE securityType, String pwd) {
			_ssid = ssid;
			_securityType = securityType;
			_password = pwd;
		}
		
		@Override
		public void run() {
			AccessPoint ap = AccessPoint.createAccessPoint(_context, _ssid, _securityType, _password);
			addNetwork(ap);
			connectNetwork(ap);
		}
	}
	
	// Periodically triggers a wifi scan while resumed
	private class Scanner extends Handler {
		/**
		 * Counts failed startScan calls in a row and wraps to zero at three; the next scan is
		 * scheduled after WIFI_RESCAN_INTERVAL_MS either way.
		 */
		private int _retry = 0;

		public void resume() {
			// handleMessage posts the next message itself, so without this check each resume would
			// start one more scan loop.
			if (!hasMessages(0)) {
				sendEmptyMessage(0);				
			}
		}

		public void pause() {
			// Removing the pending message ends the loop, because only handleMessage posts the
			// next one.
			_retry = 0;
			removeMessages(0);
		}

		@Override
		public void handleMessage(Message message) {
			if (_wifiManager.startScan()) {
				_retry = 0;
			} else if (++_retry >= 3) {
				_retry = 0;
			}
			sendEmptyMessageDelayed(0, WIFI_RESCAN_INTERVAL_MS);
		}
	}
	
}
