/*
 * Drives MainActivity through Robolectric for the UI tests. start seeds ShadowWifiRadio with the
 * given networks, marks first use in shared preferences, builds the activity and polls until the
 * Wi-Fi list has one row per distinct SSID. The other helpers read that list back as "SSID:
 * summary" strings, tap a row by SSID, find the DialogFragment the tap opens and fill its password
 * form, and read what AccessPointProvider stored. waitFor is the shared synchronisation step, and
 * every helper that triggers UI work drains the main looper afterwards. An activity must be
 * started before list, rows, tap or dialog are used.
 */
package com.talviria.wifiwarrior;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talviria.common.Constant;
import com.talviria.wifiwarrior.data.ap.AccessPointProvider;
import com.talviria.wifiwarrior.stubs.ShadowWifiRadio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives MainActivity as a user would, waiting for the work that WifiMaster's thread hands back. */
public final class Screen {
    /**
     * HOME and HOME_5G share SSID and password but differ in BSSID, level and frequency, so
     * together they give a single "HomeNet" row. CAFE has no security flags and an empty password,
     * and OLD is flagged WEP.
     */
    public static final ShadowWifiRadio.Network HOME = new ShadowWifiRadio.Network("HomeNet", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -45, 2437, "homepass123");
    public static final ShadowWifiRadio.Network HOME_5G = new ShadowWifiRadio.Network("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -70, 5180, "homepass123");
    public static final ShadowWifiRadio.Network CAFE = new ShadowWifiRadio.Network("CoffeeShop", "00:11:22:33:44:03", "[ESS]", -60, 2412, "");
    public static final ShadowWifiRadio.Network OLD = new ShadowWifiRadio.Network("OldRouter", "00:11:22:33:44:04", "[WEP][ESS]", -80, 2462, "abcde");

    /**
     * Never instantiated; every member is static.
     */
    private Screen() {
    }

    /** Starts MainActivity among the given networks, with the guide already seen, and waits for the list. */
    public static MainActivity start(ShadowWifiRadio.Network... around) {
        // Must come before buildActivity so that the activity's first scan already sees these
        // networks.
        ShadowWifiRadio.setNetworks(Arrays.asList(around));
        // commit() writes synchronously, so the flag is stored before the activity is built on the
        // next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("Perfs.util.talviria.com", 0)
                .edit().putBoolean(Constant.WIFIWARRIOR_FIRST_USE_THIS_APP, true).commit();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Duplicate SSIDs collapse into one row: HOME, HOME_5G and CAFE expect 2 rows, not 3. With
        // no networks it expects 0, so the wait passes on its first check.
        long ssids = Arrays.stream(around).map(n -> n.ssid).distinct().count();
        waitFor(() -> list(activity).getCount() == ssids);
        return activity;
    }

    /**
     * Polls up to 500 times with a 20 ms sleep after each miss, about 10 seconds in all. Before
     * each check it runs every task queued on the main looper, because work posted there from
     * other threads only runs when idle() is called.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Reached only if the condition never held; fail throws, so callers never continue past a
        // timeout.
        fail("timed out");
    }

    public static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.listview_wifi);
    }

    /** The rows that the list shows, as "SSID: summary". */
    public static List<String> rows(MainActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each position, so the
            // text reflects the adapter's data even for rows that are not laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textview_ssid)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.textview_summary)).getText());
        }
        return rows;
    }

    /**
     * Returns the text after "SSID: " in the first matching row, or null if none matches. The ": "
     * in the prefix keeps "Home" from matching a "HomeNet" row. For a row "CoffeeShop: X",
     * substring(10 + 2) yields "X".
     */
    public static String summaryOf(MainActivity activity, String ssid) {
        for (String row : rows(activity)) {
            if (row.startsWith(ssid + ": ")) {
                return row.substring(ssid.length() + 2);
            }
        }
        return null;
    }

    /** Taps the first row of the SSID. */
    public static void tap(MainActivity activity, String ssid) {
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(ssid + ": ")) {
                // Index i in rows is the adapter position, because rows is built in adapter order.
                // Idling lets the click handler's queued work run, including any dialog
                // transaction.
                shadowOf(list(activity)).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message lists the current rows, so a wrong SSID or summary shows up in the failure.
        fail(ssid + " is not listed: " + rows);
    }

    public static DialogFragment dialog(MainActivity activity) {
        // Fragment transactions commit asynchronously, so pending ones are executed first to make
        // a just-shown dialog findable. Returns null if no fragment has the tag "MainActivity".
        activity.getFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("MainActivity");
    }

    /** Types the password into the open password form, sets its share box, and taps Connect. */
    public static void connectWithPassword(MainActivity activity, String ssid, String password, boolean share) {
        tap(activity, ssid);
        // Assumes the tap opened a dialog; a null result throws here.
        View form = dialog(activity).getView();
        ((EditText) form.findViewById(R.id.row_password)).setText(password);
        // The share check box is taken to be the last child of detail_container. Adding a row
        // after it would break the CheckBox cast.
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.detail_container);
        ((CheckBox) rows.getChildAt(rows.getChildCount() - 1)).setChecked(share);
        click(form, R.id.button_connect);
    }

    /** The stored rows of AccessPointProvider, as "ssid|mac|password|cloud". */
    public static List<String> storedRows() {
        List<String> rows = new ArrayList<>();
        // Sorted by _id, so rows come back in insertion order. try-with-resources closes the
        // cursor. cloud is read as an int and printed as its stored number.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(AccessPointProvider.CONTENT_URI, null, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(c.getColumnIndex("ssid")) + "|" + c.getString(c.getColumnIndex("mac")) + "|"
                        + c.getString(c.getColumnIndex("password")) + "|" + c.getInt(c.getColumnIndex("cloud")));
            }
        }
        return rows;
    }

    /** A network the device has saved before the app starts. */
    public static int saveOnDevice(String ssid, String psk) {
        // SSID and key are wrapped in double quotes, the WifiConfiguration form for ASCII values.
        // A null psk saves an open network and any other value saves a WPA-PSK one. Returns the
        // network id that addNetwork assigns.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (psk == null) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + psk + "\"";
        }
        return wifiManager().addNetwork(config);
    }

    public static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /** Takes every network down. */
    public static void networksDown() {
        // Every reported NetworkInfo is replaced with a DISCONNECTED one of the same type, subtype
        // 0 and marked available, so later connectivity queries report no connection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Drains the main looper after the click so the handler's queued work has run. A missing id
     * throws a NullPointerException.
     */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
