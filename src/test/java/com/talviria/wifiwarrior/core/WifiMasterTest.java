/*
 * Drives a WifiMaster against the network list set for ShadowWifiRadio and records what its
 * listener hears: connect results as "SSID STATE" strings, Wi-Fi state changes as "old>new"
 * strings, and the latest scan list. Each test calls onResume before acting and onPause at the
 * end. Results arrive through the listener rather than as return values, so assertions poll the
 * recorded values with waitFor.
 */
package com.talviria.wifiwarrior.core;

import static com.talviria.wifiwarrior.Screen.*;
import static org.junit.Assert.*;

import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiMasterTest {
    /**
     * The listener writes these and the test reads them while polling, which is why the lists are
     * synchronized and scanned is volatile.
     */
    private final List<String> completed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> wifiStates = Collections.synchronizedList(new ArrayList<>());
    private volatile List<AccessPoint> scanned = new ArrayList<>();
    private WifiMaster master;

    @Before
    public void resume() {
        com.talviria.wifiwarrior.stubs.ShadowWifiRadio.setNetworks(Arrays.asList(HOME, CAFE));
        master = new WifiMaster(RuntimeEnvironment.getApplication(), new IWifiMasterListener() {
            public void onRefresh() {
            }

            public void onWifiStateChanged(int oldState, int curState) {
                wifiStates.add(oldState + ">" + curState);
            }

            public void onScanResult(List<AccessPoint> list) {
                scanned = list;
            }

            public void onConnectCompleted(AccessPoint ap, NetworkInfo.DetailedState state) {
                completed.add(ap.getSSID() + " " + state);
            }
        });
    }

    /**
     * Waits until a scan list holds the SSID marked as scanned, then takes the first entry with
     * that SSID; get() throws if no entry has it.
     */
    private AccessPoint scannedAp(String ssid) {
        master.forceScan();
        waitFor(() -> scanned.stream().anyMatch(ap -> ap.getSSID().equals(ssid) && ap.isScaned()));
        return scanned.stream().filter(ap -> ap.getSSID().equals(ssid)).findFirst().get();
    }

    @Test
    public void pendingConnectEndsConnectedOnItsOwnIdFailedOnAnotherAndAutoJoinIsReported() {
        // Only CoffeeShop is saved here. Connecting to HomeNet with no password returns false.
        // With a wrong password it is accepted but ends FAILED, and the device stays on the cafe
        // network.
        int cafeId = saveOnDevice("CoffeeShop", null);
        master.onResume();
        assertTrue(master.connectNetwork(scannedAp("CoffeeShop")));
        waitFor(() -> completed.contains("CoffeeShop CONNECTED"));

        assertFalse(master.connectNetwork(scannedAp("HomeNet")));
        assertTrue(master.connectNetwork(scannedAp("HomeNet"), "wrongpass"));
        waitFor(() -> completed.contains("HomeNet FAILED"));
        assertEquals(cafeId, wifiManager().getConnectionInfo().getNetworkId());

        // Cleared so the final assertion sees only what follows: an auto-join started by
        // enableNetwork outside WifiMaster, reported as CONNECTED, then a FAILED connect to a
        // network whose saved id was removed.
        completed.clear();
        master.disconnect();
        wifiManager().enableNetwork(cafeId, true);
        waitFor(() -> completed.contains("CoffeeShop CONNECTED"));

        AccessPoint cafe = scannedAp("CoffeeShop");
        wifiManager().removeNetwork(cafeId);
        assertTrue(master.connectNetwork(cafe));
        waitFor(() -> completed.contains("CoffeeShop FAILED"));
        assertEquals(Arrays.asList("CoffeeShop CONNECTED", "CoffeeShop FAILED"), completed);
        master.onPause();
    }

    @Test
    public void wifiStateChangesReachTheListenerOldStateFirst() {
        master.onResume();
        master.setWifiEnabled(false);
        // With ENABLED as the old state and DISABLED as the new one, the entry reads "3>1", old
        // state first.
        waitFor(() -> wifiStates.contains(WifiManager.WIFI_STATE_ENABLED + ">" + WifiManager.WIFI_STATE_DISABLED));
        assertFalse(master.isWifiEnabled());
        master.pauseWifiScan();
        master.resumeWifiScan();
        // Runs whatever pauseWifiScan and resumeWifiScan posted to the main looper before onPause.
        ShadowLooper.idleMainLooper();
        master.onPause();
    }
}
