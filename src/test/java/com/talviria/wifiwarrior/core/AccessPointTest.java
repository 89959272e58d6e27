/*
 * Robolectric tests of AccessPoint, Password, AccessPointProvider and WifiSsid against the app's
 * real content provider. The helpers build ScanResults, quoted-SSID PSK WifiConfigurations and
 * connected WifiInfos, and store writes a Password row keyed by SSID and BSSID. The tests cover
 * which stored password an access point picks for the connected BSSID, and how an SSID-level row
 * serves as fallback and is copied onto each scanned BSSID. They also cover security parsing,
 * summaries, sort order, signal and channel mapping, and SSID unescaping.
 */
package com.talviria.wifiwarrior.core;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.talviria.wifiwarrior.data.ap.AccessPointProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessPointTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    /**
     * Every result uses 2437 MHz, which a later test maps to channel 6.
     */
    static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    /**
     * Quotes the SSID as WifiConfiguration stores it and sets only WPA_PSK key management, so
     * scans flagged WPA2-PSK match it.
     */
    static WifiConfiguration psk(String ssid, int networkId) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.networkId = networkId;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return config;
    }

    /**
     * A null bssid stores the SSID-level row used as the fallback.
     */
    private void store(String ssid, String bssid, String password) {
        Password row = new Password();
        row.setPassword(password);
        row.saveToDB(cr, ssid, bssid);
    }

    /**
     * The RSSI is fixed at -50 so the connected access point always reports a signal.
     */
    private static WifiInfo connectedTo(String bssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = Shadow.extract(info);
        shadow.setBSSID(bssid);
        shadow.setNetworkId(networkId);
        shadow.setRssi(-50);
        return info;
    }

    @Test
    public void providerStoresReadsUpdatesAndDeletesRows() {
        ContentValues values = new ContentValues();
        values.put("ssid", "Home");
        values.put("mac", "aa");
        values.put("password", "secret");
        // The returned Uri's last path segment is the new _id, used to query the row back.
        Uri uri = cr.insert(AccessPointProvider.CONTENT_URI, values);
        values.put("cloud", 1);
        // ssid and mac together select the row, so exactly one row is updated.
        assertEquals(1, cr.update(AccessPointProvider.CONTENT_URI, values, "ssid=? AND mac=?", new String[] {"Home", "aa"}));
        try (Cursor c = cr.query(AccessPointProvider.CONTENT_URI, null, "_id=?", new String[] {uri.getLastPathSegment()}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("secret", c.getString(c.getColumnIndex("password")));
            assertEquals(1, c.getInt(c.getColumnIndex("cloud")));
            // flag was never put into values, yet reads back 0.
            assertEquals(0, c.getInt(c.getColumnIndex("flag")));
        }
        // A delete that matches nothing returns 0 rather than failing.
        assertEquals(0, cr.delete(AccessPointProvider.CONTENT_URI, "ssid=?", new String[] {"Other"}));
        assertEquals(1, cr.delete(AccessPointProvider.CONTENT_URI, "ssid=?", new String[] {"Home"}));
    }

    @Test
    public void passwordOfTheConnectedBssidComesFirst() {
        store("Home", "b1", "first");
        store("Home", "b2", "second");
        AccessPoint ap = new AccessPoint(context, psk("Home", 5));
        ap.update(scan("Home", "b1", "[WPA2-PSK-CCMP]", -60));
        ap.update(scan("Home", "b2", "[WPA2-PSK-CCMP]", -50));
        // With no connection the b1 value wins, even though b2 has the stronger level of -50.
        assertEquals("first", ap.getPassword());
        ap.update(connectedTo("b2", 5), DetailedState.CONNECTED);
        assertEquals("second", ap.getPassword());
        // Connected to b3, which has no stored row, the result is null: nothing falls back to b1
        // or b2.
        ap.update(connectedTo("b3", 5), DetailedState.CONNECTED);
        assertNull(ap.getPassword());
    }

    @Test
    public void ssidLevelPasswordIsTheFallbackAndMovesOntoEachBssid() {
        store("Home", null, "ssidpass");
        AccessPoint ap = new AccessPoint(context, psk("Home", 5));
        // Before any scan, the SSID-level row is returned.
        assertEquals("ssidpass", ap.getPassword());
        assertTrue(ap.update(scan("Home", "b1", "[WPA2-PSK-CCMP]", -60)));
        assertTrue(ap.update(scan("Home", "b2", "[WPA2-PSK-CCMP]", -50)));
        // update accepts only scans with the same SSID and a compatible security type, so a WEP
        // result and another SSID return false.
        assertFalse(ap.update(scan("Home", "b3", "[WEP]", -50)));
        assertFalse(ap.update(scan("Other", "b4", "[WPA2-PSK-CCMP]", -50)));

        Password ssidRow = new Password();
        ssidRow.loadDB(cr, "Home", null);
        // After the two accepted scans the test expects id 0 when loading the SSID-level row,
        // while b1 and b2 each now hold "ssidpass".
        assertEquals(0, ssidRow.getId());
        for (String bssid : Arrays.asList("b1", "b2")) {
            Password row = new Password();
            row.loadDB(cr, "Home", bssid);
            assertEquals("ssidpass", row.getPassword());
        }
    }

    @Test
    public void passwordSetOnAnUnsavedNetworkIsStoredWithItsCloudFlag() {
        AccessPoint ap = new AccessPoint(context, scan("Cafe", "c1", "[WPA2-PSK-CCMP]", -60));
        ap.setPassword("cloudpass");
        // After updateFlag(1, 0) and saveToDB, a fresh AccessPoint from the same scan reports a
        // cloud password.
        ap.updateFlag(1, 0);
        ap.saveToDB();
        AccessPoint rescanned = new AccessPoint(context, scan("Cafe", "c1", "[WPA2-PSK-CCMP]", -60));
        assertEquals("cloudpass", rescanned.getPassword());
        assertTrue(rescanned.hasCloudPassword());

        // Deleting the row leaves a rebuilt access point with no password.
        rescanned.deleteDB();
        assertNull(new AccessPoint(context, scan("Cafe", "c1", "[WPA2-PSK-CCMP]", -60)).getPassword());
    }

    @Test
    public void openNetworksStoreNothing() {
        // Only [ESS] means no security, so saveToDB stores nothing for this network.
        AccessPoint ap = new AccessPoint(context, scan("Open", "o1", "[ESS]", -60));
        ap.setPassword("ignored");
        ap.saveToDB();
        assertNull(new AccessPoint(context, scan("Open", "o1", "[ESS]", -60)).getPassword());
    }

    @Test
    public void securityFollowsCapabilitiesAndConfiguration() {
        // WEP wins over the WPA flags. WPA and WPA2 PSK together give the combined label, and the
        // EAP flag is ignored when PSK is present. The true argument gives the short "WPA2", and
        // an open network gives an empty string.
        assertEquals("WEP", new AccessPoint(context, scan("a", "1", "[WEP][WPA-PSK]", -50)).getSecurityString(false));
        assertEquals("WPA/WPA2 PSK", new AccessPoint(context, scan("a", "1", "[WPA-PSK][WPA2-PSK][EAP]", -50)).getSecurityString(false));
        assertEquals("WPA2", new AccessPoint(context, scan("a", "1", "[WPA2-PSK]", -50)).getSecurityString(true));
        assertEquals("802.1x", new AccessPoint(context, scan("a", "1", "[WPA2-EAP]", -50)).getSecurityString(true));
        assertEquals("", new AccessPoint(context, scan("a", "1", "[ESS]", -50)).getSecurityString(true));

        // A configuration with only a WEP key counts as WEP, and IEEE8021X key management counts
        // as EAP.
        WifiConfiguration wep = new WifiConfiguration();
        wep.SSID = "\"a\"";
        wep.wepKeys[0] = "\"abcde\"";
        assertEquals(AccessPoint.SECURITY_TYPE.WEP, new AccessPoint(context, wep).getSecurityType());
        WifiConfiguration eap = new WifiConfiguration();
        eap.SSID = "\"a\"";
        eap.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        assertEquals(AccessPoint.SECURITY_TYPE.EAP, new AccessPoint(context, eap).getSecurityType());
    }

    @Test
    public void summaryTellsDisabledOutOfRangeStateSavedAndWps() {
        WifiConfiguration disabled = psk("Home", 1);
        disabled.status = WifiConfiguration.Status.DISABLED;
        // DISABLED status takes precedence, and a saved configuration never scanned reads "Not in
        // range".
        assertEquals("Disabled", new AccessPoint(context, disabled).getSummary());
        assertEquals("Not in range", new AccessPoint(context, psk("Home", 1)).getSummary());

        AccessPoint saved = new AccessPoint(context, psk("Home", 1));
        saved.update(scan("Home", "b1", "[WPA2-PSK-CCMP][WPS]", -50));
        // For a saved network the summary leaves out WPS. Once a connection state arrives, the
        // state text replaces the summary.
        assertEquals("Saved, secured with WPA2", saved.getSummary());
        saved.update(connectedTo("b1", 1), DetailedState.OBTAINING_IPADDR);
        assertEquals("Obtaining IP address…", saved.getSummary());
        assertEquals("Connected to Home", AccessPoint.getStateString(context, "Home", DetailedState.CONNECTED));

        // For unsaved networks WPS is added in parentheses after PSK security, stands alone on an
        // open network, and is dropped for 802.1x.
        assertEquals("Secured with WPA2 (WPS available)", new AccessPoint(context, scan("N", "1", "[WPA2-PSK][WPS]", -50)).getSummary());
        assertEquals("WPS available", new AccessPoint(context, scan("N", "1", "[WPS][ESS]", -50)).getSummary());
        assertEquals("Secured with 802.1x", new AccessPoint(context, scan("N", "1", "[WPA2-EAP][WPS]", -50)).getSummary());
    }

    @Test
    public void orderIsActiveReachableSavedStrongerThenName() {
        AccessPoint active = new AccessPoint(context, psk("zeta", 1));
        active.update(scan("zeta", "z", "[WPA2-PSK]", -90));
        active.update(connectedTo("z", 1), DetailedState.CONNECTED);
        AccessPoint unreachable = new AccessPoint(context, psk("alpha", 2));
        AccessPoint saved = new AccessPoint(context, psk("beta", 3));
        saved.update(scan("beta", "b", "[WPA2-PSK]", -90));
        AccessPoint strong = new AccessPoint(context, scan("omega", "o", "[ESS]", -40));
        AccessPoint weakB = new AccessPoint(context, scan("Bravo", "w", "[ESS]", -90));
        AccessPoint weakA = new AccessPoint(context, scan("alpha", "v", "[ESS]", -90));
        List<AccessPoint> list = new ArrayList<>(Arrays.asList(weakB, unreachable, strong, weakA, saved, active));
        Collections.sort(list, AccessPoint::compareTo);
        List<String> names = new ArrayList<>();
        for (AccessPoint ap : list) {
            names.add(ap.getSSID() + ap.getNetworkId());
        }
        // The connected zeta sorts first despite -90, then saved and reachable beta. Unsaved ones
        // follow by level, so omega at -40 is ahead. Equal levels sort by name ignoring case:
        // "alpha" before "Bravo", though 'B' is 66 and 'a' 97. The saved but unreachable alpha2 is
        // last, and unsaved ones show network id -1.
        assertEquals(Arrays.asList("zeta1", "beta3", "omega-1", "alpha-1", "Bravo-1", "alpha2"), names);
    }

    @Test
    public void signalChannelsAndPrintableSsids() {
        assertEquals("Excellent", new AccessPoint(context, scan("a", "1", "[ESS]", -40)).getSignalString());
        // A configuration with no scan has no level, so its signal string is empty.
        assertEquals("", new AccessPoint(context, psk("a", 1)).getSignalString());
        assertEquals(6, AccessPoint.getChannelByFrequency(2437));
        assertEquals(36, AccessPoint.getChannelByFrequency(5180));
        // 2437 maps to 6 and 5180 to 36, while 900 lies outside both bands and gives -1.
        assertEquals(-1, AccessPoint.getChannelByFrequency(900));
        assertEquals("home", AccessPoint.getPrintableSSID("\"home\""));
        // Surrounding quotes are stripped, but a bare "" pair is returned unchanged. A P-prefixed
        // quoted value has its hex escapes read as UTF-8 bytes and its \" and \n escapes resolved.
        // null gives an empty string.
        assertEquals("\"\"", AccessPoint.getPrintableSSID("\"\""));
        assertEquals("caf\u00e9 \"1\"\n", AccessPoint.getPrintableSSID("P\"caf\\xc3\\xa9 \\\"1\\\"\\n\""));
        assertEquals("", AccessPoint.getPrintableSSID(null));
    }

    @Test
    public void wifiSsidDecodesEscapes() {
        // Backslash, tab, octal \101 and hex \x42 escapes are decoded, and non-ASCII characters
        // pass through. Three hex bytes form one character. In "\xz\", the \x with no hex digit
        // keeps the x, and the trailing lone backslash is kept.
        assertEquals("a\\b\tc", WifiSsid.createFromAsciiEncoded("a\\\\b\\tc").toString());
        assertEquals("AB", WifiSsid.createFromAsciiEncoded("\\101\\x42").toString());
        assertEquals("x\u00e9", WifiSsid.createFromAsciiEncoded("x\u00e9").toString());
        assertEquals("\u65e5", WifiSsid.createFromAsciiEncoded("\\xe6\\x97\\xa5").toString());
        assertEquals("xz\\", WifiSsid.createFromAsciiEncoded("\\xz\\").toString());
    }
}
