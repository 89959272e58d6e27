/*
 * Robolectric tests for small helpers: IPv4 conversion, root commands, the red-dot timer,
 * data-connection checks, Multimap and the running-activity check. Each test drives one helper
 * directly and checks its results.
 */
package com.talviria.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talviria.root.Root;
import com.talviria.wifiwarrior.core.DataConnectionManager;
import com.talviria.wifiwarrior.core.Multimap;
import com.talviria.wifiwarrior.redhint.RedHint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void ipv4ConvertsBothWaysInLittleEndianOrder() {
        assertEquals(0x0f02000a, IPv4Util.ipToInt("10.0.2.15"));
        assertEquals("10.0.2.15", IPv4Util.intToIP(0x0f02000a));
        // An octet of 256 does not fail; it comes back as 0.
        assertEquals("192.168.1.0", IPv4Util.intToIP(IPv4Util.ipToInt("192.168.1.256")));
        assertEquals("255.255.255.255", IPv4Util.intToIP(-1));
        try {
            IPv4Util.ipToInt("10.0.2");
            fail();
        } catch (IllegalArgumentException e) {
            // Fewer than four octets throw, with the address in the message.
            assertEquals("Invalid address:10.0.2", e.getMessage());
        }
    }

    @Test
    public void rootCommandsRunInOneSuSession() throws Exception {
        File dir = Files.createTempDirectory("root").toFile();
        // Both the single command and the list form report success, and all three files exist
        // afterwards; isRoot still reports false here.
        assertTrue(Root.runCmdAsRoot("touch " + dir + "/one"));
        assertTrue(Root.runCmdAsRoot(Arrays.asList("touch " + dir + "/two", "touch " + dir + "/three")));
        assertEquals(3, dir.list().length);
        assertFalse(Root.isRoot());
    }

    @Test
    public void redHintShowsAgainTwelveHoursAfterItWasStopped() {
        Context context = RuntimeEnvironment.getApplication();
        RedHint hint = RedHint.getInstance();
        hint.init(context);
        // A stop survives a new init. Only recalc, with a stored time more than 43200000 ms in the
        // past (12 hours, plus one extra second here), shows the hint again.
        assertTrue(hint.getShowPromotion());
        hint.stopShowPromotion();
        hint.init(context);
        assertFalse(hint.getShowPromotion());
        context.getSharedPreferences("redhint", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - 43200000L - 1000).commit();
        hint.recalc();
        assertTrue(hint.getShowPromotion());
    }

    @Test
    public void dataConnectionFollowsTheNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        DataConnectionManager manager = new DataConnectionManager(cm);
        assertTrue(manager.isNetworkAvailable());
        // After networksDown both checks report false, and a null ConnectivityManager reports no
        // network.
        com.talviria.wifiwarrior.Screen.networksDown();
        assertFalse(manager.isNetworkAvailable());
        assertFalse(manager.isWiFiAvailable());
        assertFalse(new DataConnectionManager(null).isNetworkAvailable());
    }

    @Test
    public void multimapKeepsEachValueOncePerKey() {
        Multimap<String, Integer> map = new Multimap<>();
        map.put("a", 1);
        map.put("a", 1);
        map.put("a", 2);
        map.put("b", 3);
        // A repeated value under one key is kept once, and a missing key gives an empty list. size
        // counts values: here 1 and 2 under a plus 3 under b make 3.
        assertEquals(Arrays.asList(1, 2), map.getAll("a"));
        assertEquals(Collections.emptyList(), map.getAll("c"));
        assertEquals(3, map.size());
        map.clear();
        assertEquals(0, map.size());
    }

    @Test
    public void activityIsRunningWhenItIsTheBaseOfATask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The component's package is x, yet the check matches, so the class name of the task's
        // base activity decides. Activity itself is not a base here and is not reported.
        task.baseActivity = new ComponentName("x", "com.talviria.util.UtilTest");
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(ComUtil.isActivityRunning(activity, UtilTest.class));
        assertFalse(ComUtil.isActivityRunning(activity, Activity.class));
    }
}
