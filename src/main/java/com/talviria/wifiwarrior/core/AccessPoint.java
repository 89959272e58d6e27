/*
 * Models one Wi-Fi network, keyed by SSID and security type, built either from a scan result or
 * from a saved WifiConfiguration. Scan results become per-BSSID ScanInfo entries through the
 * constructor and update(ScanResult), while update(WifiInfo, DetailedState) attaches the live
 * connection; compareTo, getSummary and the other getters read that combined state. A password is
 * kept at SSID level in a Password object and per BSSID in each ScanInfo, and saveToDB, deleteDB
 * and update(ScanResult) move it between those stores through the context's ContentResolver.
 * Static helpers build WifiConfiguration objects, map frequencies to channels and strip SSID
 * quoting.
 */
package com.talviria.wifiwarrior.core;

import android.content.ContentResolver;
import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talviria.util.IPv4Util;
import com.talviria.wifiwarrior.R;

import java.util.ArrayList;
import java.util.List;

public class AccessPoint {
	private static final String TAG = "AccessPoint";
	/**
	 * Number of buckets passed to calculateSignalLevel, so getLevel yields 0 to 4 with the value
	 * 5; it is also the range used to index the wifi_signal string array, and being non-final,
	 * changing it changes both.
	 */
	public static int MAX_SIGNALSTRENGTH = 5;
	
	/**
	 * For scan results the type is the first substring matched in the order WEP, PSK, EAP; for
	 * configurations it comes from the key management bits.
	 */
	public	enum SECURITY_TYPE
	{
		NONE,
		WEP,
		PSK,
		EAP
	}
	
	/**
	 * Only filled in from scan capabilities, so an access point built from a configuration keeps
	 * NONE and getSecurityString falls back to the generic PSK label.
	 */
	private	enum PSK_TYPE
	{
		NONE,
		WPA,
		WPA2,
		WPA_WPA2
	}
	private String _ssid 						= "";
	private SECURITY_TYPE _securityType 			= SECURITY_TYPE.NONE;
    private PSK_TYPE _pskType 				 	= PSK_TYPE.NONE;
    private boolean _wps                        = false;
    /**
     * Integer.MAX_VALUE marks a network never seen in a scan; isScaned, getLevel, compareTo and
     * getSummary all test for this sentinel.
     */
    private int _rssi                           = Integer.MAX_VALUE;
    /**
     * One entry is appended per merged scan result; entries are not deduplicated, so repeated
     * scans add further entries.
     */
    private List<ScanInfo> _scanInfos 			= new ArrayList<ScanInfo>();
    private WifiConfiguration _wifiConfig       = null;
    private WifiInfo _wifiInfo                  = null;
    private DetailedState _state                = null;
    /**
     * SSID-level password; an id above zero is treated as a row loaded from the database.
     */
    private Password _password					= new Password();

	private final Context _context;
    
	/**
	 * Scan-based access points have no configuration (network id -1) and do not load the
	 * SSID-level password from the database.
	 */
	public AccessPoint(Context context, ScanResult wifiScanResult) {
		super();
		_context = context;
		loadScanResult(wifiScanResult);
	}

	/**
	 * Configuration-based access points load the stored SSID-level password through loadConfig.
	 */
	public AccessPoint(Context context, WifiConfiguration configuration) {
		super();
		_context = context;
		loadConfig(configuration);
	}
	
	private void loadScanResult(ScanResult wifiScanResult) {
		_ssid = wifiScanResult.SSID;
        _rssi = wifiScanResult.level;
        _scanInfos.add(ScanInfo.parse(_context, wifiScanResult));
        _securityType = getSecurityType(wifiScanResult);
        // WPS is ignored for EAP networks; for example capabilities "[WPA2-PSK-CCMP][WPS][ESS]"
        // give PSK, WPA2 and WPS true.
        _wps = !_securityType.equals(SECURITY_TYPE.EAP) && wifiScanResult.capabilities.contains("WPS");
        if(_securityType.equals(SECURITY_TYPE.PSK)) {
        	_pskType = getPskType(wifiScanResult);
        }
	}
	
	private void loadDB(){
		// Looks up the row by SSID only, with a null second key.
		_password.loadDB(_context.getContentResolver(), getSSID(), null);
		 if(_password.getId() > 0){
			 Log.d(TAG, _password.toString());
			 Log.d(TAG, "--------------------");
		 }
	}
	private void loadConfig(WifiConfiguration configuration) {
		_wifiConfig = configuration;
		// Configuration SSIDs are stored quoted, so they are unquoted here to compare equal with
		// the plain SSID in scan results inside update.
		_ssid = getPrintableSSID(_wifiConfig.SSID);
		_securityType = getSecurityType(configuration);

		loadDB();
	}
	
	/**
	 * WEP is tested first, so a string containing both WEP and PSK counts as WEP;
	 * "[WPA2-EAP-CCMP]" contains no PSK and gives EAP.
	 */
	private static SECURITY_TYPE getSecurityType(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_TYPE.WEP;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_TYPE.PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_TYPE.EAP;
        }
        return SECURITY_TYPE.NONE;
    }
	
	private static PSK_TYPE getPskType(ScanResult result){
		// "WPA-PSK" does not match inside "WPA2-PSK" because of the 2, so
		// "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" sets both flags and gives WPA_WPA2.
		boolean wpa = result.capabilities.contains("WPA-PSK");
		boolean wpa2 = result.capabilities.contains("WPA2-PSK");
		if(wpa2 && wpa){
			return PSK_TYPE.WPA_WPA2;
		}
		if(wpa2){
			return PSK_TYPE.WPA2;
		}
		if(wpa){
			return PSK_TYPE.WPA;
		}
		return PSK_TYPE.NONE;
	}
	
	/**
	 * WPA_PSK wins over EAP bits; with neither, a non-null key in WEP slot 0 means WEP, otherwise
	 * open.
	 */
	private static SECURITY_TYPE getSecurityType(WifiConfiguration config){
		if(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return SECURITY_TYPE.PSK;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
				config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return SECURITY_TYPE.EAP;
		}
		return (config.wepKeys[0] != null) ? SECURITY_TYPE.WEP : SECURITY_TYPE.NONE;
	}
	
	/**
	 * Returns false without changing anything when SSID or security type differ, letting the
	 * caller try another access point or create a new one.
	 */
	public boolean update(ScanResult wifiScanResult){
		if(!_ssid.equals(wifiScanResult.SSID)){
			return false;
		}
		if(_securityType != getSecurityType(wifiScanResult)){
			return false;
		}
		// A positive result means the new reading is stronger, so _rssi keeps the strongest level
		// seen across all BSSIDs of this SSID.
		int level = WifiManager.compareSignalLevel(wifiScanResult.level, _rssi);
		if(level > 0){
			_rssi = wifiScanResult.level;
		}
        // This flag only comes from scans, is not easily saved in config
        if (_securityType == SECURITY_TYPE.PSK) {
        	_pskType = getPskType(wifiScanResult);
        }
        
        ScanInfo scanInfo = ScanInfo.parse(_context, wifiScanResult);
        // A stored SSID-level password is copied onto the new per-BSSID entry and saved, then the
        // SSID-level row is deleted, moving the password into per-BSSID storage.
        if(_password.getId() > 0){
	        ContentResolver cr = _context.getContentResolver();
	        scanInfo.setPassword(_password.getPassword());
	        scanInfo.saveToDB(cr, _ssid);
	        _password.deleteDB(cr);
        }
        _scanInfos.add(scanInfo);
        return true;
	}
	
	public void update(WifiInfo wifiInfo, DetailedState state){
		// Attaches connection data only when this network is configured and is the active one;
		// otherwise earlier connection data is cleared while _rssi keeps its last value.
		if (wifiInfo != null && getNetworkId() >= 0 && wifiInfo.getNetworkId() == getNetworkId()) {
			_wifiInfo = wifiInfo;
            _state = state;
            _rssi = wifiInfo.getRssi();
        } else if (_wifiInfo != null) {
        	_wifiInfo = null;
        	_state = null;
        }
	}
	
	public String getSSID()
	{
		return _ssid;
	}
	
	public int getLevel()
	{
		// -1 means never scanned; otherwise the RSSI is bucketed into 0 to MAX_SIGNALSTRENGTH - 1.
		if (_rssi == Integer.MAX_VALUE) {
            return -1;
        }
		
        return WifiManager.calculateSignalLevel(_rssi, MAX_SIGNALSTRENGTH);
	}
	
	public boolean isScaned()
	{
		return _rssi != Integer.MAX_VALUE;
	}
	
	public boolean isSupportWPS(){
		return _wps;
	}
	
	public boolean isConnected(){
		return _state != null && _state.equals(DetailedState.CONNECTED);
	}
	
	public int getNetworkId() {
		return _wifiConfig == null ? -1 : _wifiConfig.networkId;
	}
	
	public SECURITY_TYPE getSecurityType(){
		return _securityType;
	}
	
	public int getLinkSpeed() {
		return _wifiInfo == null ? -1 : _wifiInfo.getLinkSpeed();
	}
	
	public String getMacAddress() {
		return _wifiInfo == null ? "" : _wifiInfo.getMacAddress();
	}
	
	public String getIPAddress() {
		if(_wifiInfo == null){
			return "";
		}else{
			int i = _wifiInfo.getIpAddress();
			return IPv4Util.intToIP(i);
		}
	}

	/**
	 * Ordering precedence is active connection, then in range, then configured, then stronger
	 * signal, then SSID ignoring case; a negative result places this object first.
	 */
	public int compareTo(AccessPoint another) {
		int ret = -1;
        // Active one goes first.
        if (_wifiInfo != null && another._wifiInfo == null) {
            ret = -1;
        } else if (_wifiInfo == null && another._wifiInfo != null) {
            ret = 1;
        // Reachable one goes before unreachable one.
        } else if (_rssi == Integer.MAX_VALUE && another._rssi != Integer.MAX_VALUE) {
            ret = 1;
        } else if (_rssi != Integer.MAX_VALUE && another._rssi == Integer.MAX_VALUE) {
            ret = -1;
        // Configured one goes before unconfigured one.
        } else if (getNetworkId() != -1 && another.getNetworkId() == -1) {
            ret = -1;
        } else if (getNetworkId() == -1 && another.getNetworkId() != -1) {
            ret = 1;
        // Sort by signal strength.
        } else {
            // Arguments are reversed so a stronger other network gives a positive result and sorts
            // ahead of this one.
            ret = WifiManager.compareSignalLevel(another._rssi, _rssi);
            // Sort by ssid.
            if (ret == 0) {
                ret = _ssid.compareToIgnoreCase(another._ssid);
            }
        }
        return ret;
	}
	
	public WifiConfiguration getWifiConfiguration(){
		return _wifiConfig;
	}
	
	//Security
	public String getSecurityString(boolean concise){
		String strSecurity = null;
		 if (_securityType.equals(SECURITY_TYPE.EAP)) {
             strSecurity = concise ?  _context.getString(R.string.wifi_security_short_eap) : _context.getString(R.string.wifi_security_eap);
         }else if(_securityType.equals(SECURITY_TYPE.PSK)){
        	 if(_pskType.equals(PSK_TYPE.WPA)){
        		 strSecurity = concise ?  _context.getString(R.string.wifi_security_short_wpa) : _context.getString(R.string.wifi_security_wpa);
        	 }else if(_pskType.equals(PSK_TYPE.WPA2)){
        		 strSecurity = concise ?  _context.getString(R.string.wifi_security_short_wpa2) : _context.getString(R.string.wifi_security_wpa2);
        	 }else if(_pskType.equals(PSK_TYPE.WPA_WPA2)){
        		 strSecurity = concise ?  _context.getString(R.string.wifi_security_short_wpa_wpa2) : _context.getString(R.string.wifi_security_wpa_wpa2);
        	 }else{
        		 strSecurity = concise ?  _context.getString(R.string.wifi_security_short_psk_generic) : _context.getString(R.string.wifi_security_psk_generic);
        	 }
         }else if(_securityType.equals(SECURITY_TYPE.WEP)){
        	 strSecurity = concise ?  _context.getString(R.string.wifi_security_short_wep) : _context.getString(R.string.wifi_security_wep);
         }else{
        	 strSecurity = concise ? "" : _context.getString(R.string.wifi_security_none);
         }
		return strSecurity;
	}
	
	public String getSignalString(){
		// The level indexes the wifi_signal array; -1, an index past the array or an empty entry
		// all give an empty string.
		String[] signals = _context.getResources().getStringArray(R.array.wifi_signal);
        int level = getLevel();
        if(level >= 0 && level < signals.length && signals[level].length() != 0) {
			return signals[level];
        }else{
        	return "";
        }
	}
	
	public String getSummary(){
		String strRet;
        // Checks run in order: disabled configuration, out of range, connection state, then a
        // built summary; getStateString may return null, so the summary can be null.
        if (_wifiConfig != null && _wifiConfig.status == WifiConfiguration.Status.DISABLED) {
            strRet =  _context.getString(R.string.wifi_disabled_generic);
        } else if (_rssi == Integer.MAX_VALUE) {
            strRet =  _context.getString(R.string.wifi_not_in_range);
        } else if (_state != null) {
        	strRet = getStateString(_context, null, _state);
        } else {
            StringBuilder summary = new StringBuilder();
            if (_wifiConfig != null) { // This is a remembered network
                summary.append( _context.getString(R.string.wifi_remembered));
            }
            
            if (!_securityType.equals(SECURITY_TYPE.NONE)) {
                String securityStrFormat;
                // The first-item or second-item format is picked by whether text precedes it, so
                // joining text matches the position.
                if (summary.length() == 0) {
                    securityStrFormat =  _context.getString(R.string.wifi_secured_first_item);
                } else {
                    securityStrFormat =  _context.getString(R.string.wifi_secured_second_item);
                }
                summary.append(String.format(securityStrFormat, getSecurityString(true)));
            }
            
            // WPS is only mentioned for networks without a saved configuration.
            if (_wifiConfig == null && _wps) {
                if (summary.length() == 0) {
                    summary.append(_context.getString(R.string.wifi_wps_available_first_item));
                } else {
                    summary.append(_context.getString(R.string.wifi_wps_available_second_item));
                }
             }
             strRet = summary.toString();
          }
          return strRet;
	}
	
	public DetailedState getState(){
		return _state;
	}
	
	public void createWifiConfiguration(String password){
		// The network id of an existing configuration is carried over so the rebuilt one refers to
		// the same saved network.
		WifiConfiguration wifiConfig = AccessPoint.newWifiConfiguration(getSSID(), _securityType, password);
        if (_wifiConfig != null) {
        	wifiConfig.networkId = _wifiConfig.networkId;
        }
        loadConfig(wifiConfig);
        // Set after loadConfig because its loadDB call would otherwise replace the password just
        // given.
        _password.setPassword(password);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ID:").append(getNetworkId()).append(" SSID:").append(_ssid).append(" RSSI:").append(_rssi);
		sb.append(" ScanInfos:");
		for(ScanInfo scanInfo : _scanInfos){
			sb.append(" [").append(scanInfo.getBSSID()).append(',').append(scanInfo.getFrequency()).append(',').append(scanInfo.getRSSI()).append(']'); 
		}
		if(_wifiConfig != null){
			sb.append("Configuration:\n").append(_wifiConfig.toString());
		}
        if(_wifiInfo != null){
        	sb.append("WifiInfo:\n").append(_wifiInfo.toString());
        }
		return sb.toString();
	}
	
	public static String getStateString(Context context, String ssid, DetailedState state){
		String strStatus = null;
		// Entries are indexed by DetailedState ordinal, so array order must follow the enum's
		// declaration order; a state past the array or an empty entry gives null.
		String[] states = context.getResources().getStringArray(ssid == null ? R.array.wifi_status : R.array.wifi_status_with_ssid);
		int stateIndex = state.ordinal();
		if (stateIndex < states.length) {
			String str = states[stateIndex];
			if ((str.length() != 0)) {
				strStatus = String.format(str, ssid);
			}
		}
		return strStatus;
	}
	
	/**
	 * Examples: 2437 MHz gives (2437-2412)/5+1 = 6, 2484 MHz is channel 14, and 5180 MHz gives
	 * (5180-5170)/5+34 = 36. Frequencies outside both bands give -1.
	 */
	public static int getChannelByFrequency(int frequency) {
        if (frequency >= 2412 && frequency <= 2484) {
            // 2484 MHz is 12 MHz above 2472 rather than 5, and the formula would give 15, hence
            // the special case.
            return frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
        } else if (frequency >= 5170 && frequency <= 5825) {
            // DFS is included.
            return (frequency - 5170) / 5 + 34;
        } else {
            return -1;
        }
    }
    
    /**
     * Removes quoting, for example "\"Home\"" becomes Home; a bare "\"\"" has length 2 and is
     * returned unchanged.
     */
    public static String getPrintableSSID(String ssid) {
        if (ssid == null) {
            return "";
        }
        final int length = ssid.length();
        if (length > 2 && (ssid.charAt(0) == '"') && ssid.charAt(length - 1) == '"') {
            return ssid.substring(1, length - 1);
        }

        /* SSID in the P"..." form */
        if (length > 3 && (ssid.charAt(0) == 'P') && (ssid.charAt(1) == '"') && (ssid.charAt(length - 1) == '"')) {
            // The P"..." form is handed to WifiSsid with the P and quotes stripped, and its string
            // form is returned.
            WifiSsid wifiSsid = WifiSsid.createFromAsciiEncoded(ssid.substring(2, length - 1));
            return wifiSsid.toString();
        }

        return ssid;
    }
    
	/**
	 * The configuration gets network id -1; the password is set afterwards so the database load in
	 * the constructor does not replace it.
	 */
	public static AccessPoint createAccessPoint(Context context, String ssid, SECURITY_TYPE securityType, String password){
		WifiConfiguration wifiConfig = newWifiConfiguration(ssid, securityType, password);
		AccessPoint ap = new AccessPoint(context, wifiConfig);
		ap._password.setPassword(password);
		ap.updateFlag(-1, 0);
		return ap;
	}
	
	private static WifiConfiguration newWifiConfiguration(String ssid, SECURITY_TYPE securityType, String password){
	    // Create new wifiConfig for the given security type
		WifiConfiguration wifiConfig = new WifiConfiguration();
		
		// Every bitset is cleared first so only the sets made below for the chosen security type
		// are present.
		wifiConfig.networkId = -1;
		wifiConfig.allowedAuthAlgorithms.clear();
		wifiConfig.allowedGroupCiphers.clear();
		wifiConfig.allowedKeyManagement.clear();
		wifiConfig.allowedPairwiseCiphers.clear();
		wifiConfig.allowedProtocols.clear();
		
		// Quoted as the platform expects for a plain-text SSID; getPrintableSSID reverses this.
		wifiConfig.SSID = "\"" + ssid + "\"";
		
		if (securityType.equals(SECURITY_TYPE.NONE)) {
			// Open network
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.wepKeys[0] = null;
			wifiConfig.wepTxKeyIndex = 0;
		} else if (securityType.equals(SECURITY_TYPE.WEP)){
			// WEP network AUTOMATIC
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			
			// Quotes mark the key as an ASCII string rather than hex digits.
			wifiConfig.wepKeys[0] = "\"" + password + "\"";
			wifiConfig.wepTxKeyIndex = 0;
		} else if (securityType.equals(SECURITY_TYPE.PSK)){
			// WPA/WPA2 network AUTOMATIC
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

			// As with WEP, the quotes mark a text passphrase.
			wifiConfig.preSharedKey = "\"" + password + "\"";
		} else if (securityType.equals(SECURITY_TYPE.EAP)){
			
		}
        return wifiConfig;
	}
	
	public String getPassword(){

		// When connected, only the entry with the connected BSSID counts and its password is
		// returned even if null; when not connected, the first non-null password wins; with no
		// match the SSID-level password is used.
		String strMac = null;
		if (_wifiInfo != null){
			strMac = _wifiInfo.getBSSID();
		}
		for(ScanInfo scanInfo : _scanInfos){
			if(strMac != null){
				if(strMac.equals(scanInfo.getBSSID())){
					return scanInfo.getPassword();
				}
			}else{
				String strPwd = scanInfo.getPassword();
				if(strPwd != null){
					return strPwd;
				}
			}
		}
		return _password.getPassword();

	}
	public int getFlag(){
		// Connected: the flag of the matching BSSID entry; not connected: the first entry's flag;
		// no entries or no match give 0.
		String strMac = null;
		if (_wifiInfo != null){
			strMac = _wifiInfo.getBSSID();
		}
		for(ScanInfo scanInfo : _scanInfos){
			if(strMac != null){
				if(strMac.equals(scanInfo.getBSSID())){
					return scanInfo.getFlag();
				}
			}else{
				return scanInfo.getFlag();
			}
		}
		return 0;
	}
	public boolean hasCloudPassword(){
		// True only when the chosen entry has a password and a cloud flag of 1; when not connected
		// any entry meeting both is enough.
		String strMac = null;
		if (_wifiInfo != null){
			strMac = _wifiInfo.getBSSID();
		}
		for(ScanInfo scanInfo : _scanInfos){
			if(strMac != null){
				if(strMac.equals(scanInfo.getBSSID())){
					return scanInfo.hasPassword() && scanInfo.getCloudFlag() == 1;
				}
			}else{
				if(scanInfo.hasPassword() && scanInfo.getCloudFlag() == 1){
					return true;
				}
			}
		}
		return false;		
	}
	public int getClicked(){
		// Same selection as getFlag: connected BSSID entry, else the first entry, else 0.
		String strMac = null;
		if (_wifiInfo != null){
			strMac = _wifiInfo.getBSSID();
		}
		for(ScanInfo scanInfo : _scanInfos){
			if(strMac != null){
				if(strMac.equals(scanInfo.getBSSID())){
					return scanInfo.getClicked();
				}
			}else{
				return scanInfo.getClicked();
			}
		}
		return 0;
	}
	public void setClicked(int clicked){
		// Applies to every per-BSSID entry; with no entries nothing is recorded.
		for(ScanInfo scanInfo : _scanInfos){
			scanInfo.setClicked(clicked);
		}
	}
	/**
	 * Every per-BSSID entry takes the password, and so does the SSID level, which saveToDB writes
	 * onto each entry.
	 */
	public void setPassword(String password){
		for(ScanInfo scanInfo : _scanInfos){
			scanInfo.setPassword(password);
		}
		_password.setPassword(password);
	}
	public void saveToDB(){
		
		// Open networks are never stored.
		if(_securityType.equals(SECURITY_TYPE.NONE)){
			return;
		}
        ContentResolver cr = _context.getContentResolver();
		// With scan entries, the SSID-level password is copied onto each before saving it per
		// BSSID; without any, the SSID-level row is saved.
		if(_scanInfos.size() > 0){
			for(ScanInfo scanInfo : _scanInfos){
		        scanInfo.setPassword(_password.getPassword());
				scanInfo.saveToDB(cr, getSSID());
			}
		}else{
	        _password.saveToDB(cr, getSSID(), null);		
		}
	}
	public void deleteDB(){
        ContentResolver cr = _context.getContentResolver();
	
		// Mirrors saveToDB: per-BSSID rows when entries exist, else the SSID-level row.
		if(_scanInfos.size() > 0){
			for(ScanInfo scanInfo : _scanInfos){
				scanInfo.deleteDB(cr);
			}
		}else{
	        _password.deleteDB(cr);		
		}
	}
	@Override
	public boolean equals(Object o){
		boolean ret = false;
		if(o instanceof AccessPoint){
			AccessPoint ap = (AccessPoint)o;
			// Equality uses SSID, network id and security type only, so two scan-only entries of
			// the same SSID and type, both with id -1, are equal.
			if(getSSID().equals(ap.getSSID()) && getNetworkId() == ap.getNetworkId() && getSecurityType() == ap.getSecurityType()){
				ret = true;
			}
		}
		return ret;
	}
	public void updateFlag(int cloudFlag, int flag) {
		for(ScanInfo scanInfo : _scanInfos){
			// A negative argument leaves that field unchanged, so updateFlag(-1, 0) resets only
			// the flag.
			if(cloudFlag >= 0){
			 scanInfo.setCloudFlag(cloudFlag);
			}
			if(flag >= 0){
				scanInfo.setFlag(flag);
			}

		}
		
	}
	public List<ScanInfo> getScanInfo(){
		// Callers receive the internal list itself, so changes to it alter this access point's
		// entries.
		return _scanInfos;
	}
}
