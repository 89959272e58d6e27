/*
 * Robolectric tests of the in-app update check. checkWith writes an autoupdate.xml, and optionally
 * the package it points at, into a temp folder served by UpdateServer. It then starts MainActivity
 * with no networks and starts a check from the slider menu. Each test waits for the toast or
 * notice dialog that the outcome produces. The notice is found as ShadowDialog's latest dialog,
 * and tests press Update now on it before checking the result.
 */
package com.talviria.wifiwarrior;

import static com.talviria.wifiwarrior.Screen.*;
import static org.junit.Assert.*;

import android.content.pm.Signature;
import android.widget.ListView;

import com.talviria.wifiwarrior.stubs.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * A null versionCode writes no autoupdate.xml, so the server has no update info. withPackage
     * adds a 10-byte p.apk, the file named at the end of the XML address.
     */
    private MainActivity checkWith(String versionCode, boolean withPackage) throws Exception {
        Path folder = Files.createTempDirectory("update");
        if (versionCode != null) {
            Files.writeString(folder.resolve("autoupdate.xml"), "<autoupdate><versionCode>" + versionCode
                    + "</versionCode><versionName>9</versionName><address>http://update-server.example/subscription/p.apk</address>"
                    + "<description><item>x</item></description></autoupdate>");
        }
        if (withPackage) {
            Files.write(folder.resolve("p.apk"), new byte[10]);
        }
        UpdateServer.start(folder);
        MainActivity activity = start();
        // Position 3 of list_slidermenu is the entry these tests rely on to start the check, so
        // reordering the menu breaks every test here.
        org.robolectric.Shadows.shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(3);
        return activity;
    }

    @Test
    public void sameVersionHasNoUpdate() throws Exception {
        // The test expects version code "1" to count as already installed, giving the
        // latest-version toast.
        checkWith("1", false);
        waitFor(() -> "This is the latest version".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void missingUpdateInfoFailsTheCheck() throws Exception {
        checkWith(null, false);
        waitFor(() -> "Checking for an update failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void packageSignedByAnotherKeyOrMissingIsNotInstalled() throws Exception {
        // With these signatures set, a version 2 package that is present must still end in the
        // download-failed toast.
        MainActivityTest.signPackages(new Signature("0102"), new Signature("0304"));
        checkWith("2", true);
        updateNowOnTheNotice();
        waitFor(() -> "The download of the update failed".equals(ShadowToast.getTextOfLatestToast()));
        // Also asserts that no activity was started, so nothing was handed on for install.
        assertNull(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cancelledDownloadLeavesTheNextCheckWorking() throws Exception {
        MainActivity activity = checkWith("2", true);
        updateNowOnTheNotice();
        // Cancels the download from the progress dialog. Resetting ShadowDialog stops the old
        // notice from satisfying the next wait, and the sleep gives the cancelled download time to
        // stop before forceUpdate.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.checkupdate_cancel);
        ShadowDialog.reset();
        Thread.sleep(200);
        activity.getAutoUpdateManager().forceUpdate();
        // Passes only if a fresh notice appears, showing that the cancelled download left the
        // manager able to check again.
        waitForTheNotice();
    }

    @Test
    public void packageThatCannotBeDownloadedIsReported() throws Exception {
        // The XML offers version 2 but no p.apk exists, so the download after Update now must
        // fail.
        checkWith("2", false);
        updateNowOnTheNotice();
        waitFor(() -> "The download of the update failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitForTheNotice() {
        // Any dialog is not enough: the wait needs the one with the Update now button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.checkupdate_updatenow) != null);
    }

    private static void updateNowOnTheNotice() {
        waitForTheNotice();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.checkupdate_updatenow);
    }
}
