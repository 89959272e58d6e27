// Stand-in for the Wi-Fi radio, a device: a Robolectric shadow of WifiManager that knows the networks
// around (stubs/networks.txt, or a test's own list), answers them as scan results, and on
// enableNetwork(id, true) connects when the saved key matches the network's password, sending the
// broadcasts that a device sends. The rest is ShadowWifiManager's.
package com.talviria.wifiwarrior.stubs;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@Implements(WifiManager.class)
public class ShadowWifiRadio extends ShadowWifiManager {
    /** One network around: what a scan sees of it, and the password it accepts ("" when open). */
    public static class Network {
        public final String ssid, bssid, capabilities, password;
        final int level, frequency;

        public Network(String ssid, String bssid, String capabilities, int level, int frequency, String password) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.capabilities = capabilities;
            this.level = level;
            this.frequency = frequency;
            this.password = password;
        }
    }

    private static volatile List<Network> networks;
    /** The network the device had before its last disconnect; it goes back to it when a connect fails. */
    private int previousNetworkId = -1;

    public static void setNetworks(List<Network> around) {
        networks = around;
    }

    /** Reads a networks file: a line each, SSID,BSSID,capabilities,level,frequency,password. */
    public static List<Network> readNetworks(String file) throws IOException {
        List<Network> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            list.add(new Network(f[0], f[1], f[2], Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()), f[5].trim()));
        }
        return list;
    }

    private static List<Network> around() {
        if (networks == null) {
            try {
                networks = readNetworks(System.getProperty("wifi.networks", "stubs/networks.txt"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return networks;
    }

    /**
     * Every call returns the whole list at once, whether or not a scan was started, unlike a
     * device, whose results come from its last finished scan.
     */
    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>();
        if (!isWifiEnabled()) {
            return results;
        }
        for (Network n : around()) {
            ScanResult result = new ScanResult();
            result.SSID = n.ssid;
            result.BSSID = n.bssid;
            result.capabilities = n.capabilities;
            result.level = n.level;
            result.frequency = n.frequency;
            results.add(result);
        }
        return results;
    }

    /**
     * One broadcast goes straight from the old state to the new one, while a device first passes
     * through WIFI_STATE_ENABLING or WIFI_STATE_DISABLING, each with a broadcast of its own.
     */
    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        int previous = getWifiState();
        boolean ret = super.setWifiEnabled(enabled);
        if (previous != getWifiState()) {
            if (!enabled) {
                setConnection(null);
            }
            Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intent.putExtra(WifiManager.EXTRA_WIFI_STATE, getWifiState());
            intent.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        }
        return ret;
    }

    @Implementation
    protected boolean disconnect() {
        int current = getConnectionInfo().getNetworkId();
        if (current >= 0) {
            previousNetworkId = current;
        }
        setConnection(null);
        return true;
    }

    /**
     * The connect finishes before this returns, with a single CONNECTED or DISCONNECTED broadcast,
     * while on a device it completes later through intermediate network states.
     */
    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        // As on a device, an id with no saved configuration is refused.
        boolean enabled = getWifiConfiguration(netId) != null && super.enableNetwork(netId, attemptConnect);
        if (!enabled || !attemptConnect) {
            return enabled;
        }
        int current = getConnectionInfo().getNetworkId();
        int previous = current >= 0 ? current : previousNetworkId;
        if (!connect(netId) && (previous < 0 || previous == netId || !connect(previous))) {
            setConnection(null);
        }
        return true;
    }

    /** Joins the saved network when one around has its SSID and accepts its key. */
    private boolean connect(int netId) {
        WifiConfiguration config = getWifiConfiguration(netId);
        if (config == null) {
            return false;
        }
        String key = config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0];
        key = key == null ? "" : key.replaceAll("^\"|\"$", "");
        for (Network n : around()) {
            if (config.SSID.equals("\"" + n.ssid + "\"") && n.password.equals(key)) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                ShadowWifiInfo shadow = Shadow.extract(info);
                shadow.setSSID(n.ssid);
                shadow.setBSSID(n.bssid);
                shadow.setNetworkId(netId);
                shadow.setRssi(n.level);
                shadow.setFrequency(n.frequency);
                // Link speed, MAC and IPv4 address are fixed values here, where a device reports
                // those of the actual link.
                shadow.setLinkSpeed(54);
                shadow.setMacAddress("02:00:00:00:00:01");
                try {
                    shadow.setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 2, 15}));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                shadow.setSupplicantState(SupplicantState.COMPLETED);
                setConnection(info);
                return true;
            }
        }
        return false;
    }

    /** Sets the connection (null: none) and broadcasts the network state, as a device does. */
    private void setConnection(WifiInfo info) {
        boolean connected = info != null;
        if (!connected) {
            info = ShadowWifiInfo.newInstance();
            ((ShadowWifiInfo) Shadow.extract(info)).setSupplicantState(SupplicantState.DISCONNECTED);
        }
        setConnectionInfo(info);
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
