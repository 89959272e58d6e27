/*
 * Robolectric tests for the rules of the network dialogs and the one-key search, driven through
 * the Screen helpers. Each test starts MainActivity over a chosen set of nearby networks and taps
 * rows or buttons. It then waits for the UI thread and the share server, and checks which buttons
 * are enabled, which fields show, and which toasts or dialogs appear.
 */
package com.talviria.wifiwarrior;

import static com.talviria.wifiwarrior.Screen.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talviria.wifiwarrior.share.QueryWifiPwd;
import com.talviria.wifiwarrior.stubs.PwdShareServer;
import com.talviria.wifiwarrior.stubs.ShadowWifiRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {
    @Test
    public void passwordFormNeedsFiveCharactersForWepAndNoneForEap() {
        // Corp advertises WPA2-EAP; OldRouter is the WEP network.
        MainActivity activity = start(OLD, new ShadowWifiRadio.Network("Corp", "c1", "[WPA2-EAP-CCMP]", -50, 2412, ""));
        tap(activity, "OldRouter");
        View form = dialog(activity).getView();
        ((EditText) form.findViewById(R.id.row_password)).setText("abcd");
        assertFalse(form.findViewById(R.id.button_connect).isEnabled());
        ((EditText) form.findViewById(R.id.row_password)).setText("abcde");
        assertTrue(form.findViewById(R.id.button_connect).isEnabled());
        dialog(activity).dismiss();

        tap(activity, "Corp");
        form = dialog(activity).getView();
        // For EAP the form has no password row, and Connect stays disabled.
        assertNull(form.findViewById(R.id.row_password));
        assertFalse(form.findViewById(R.id.button_connect).isEnabled());
    }

    @Test
    public void addFormAsksForAPasswordOnlyForSecuredTypes() {
        MainActivity activity = start(HOME);
        click(activity.getWindow().getDecorView(), R.id.actionbar_addnetwork);
        View form = dialog(activity).getView();
        Button save = (Button) form.findViewById(R.id.button_save);
        Spinner security = (Spinner) form.findViewById(R.id.row_security);
        // With no SSID, Save starts disabled; spinner position 1 is WEP.
        assertFalse(save.isEnabled());
        assertEquals("WEP", security.getAdapter().getItem(1).toString());
        ((EditText) form.findViewById(R.id.row_ssid)).setText("Lab");
        security.setSelection(1);
        // The password row appears only after the selection is handled, so the test waits for it.
        waitFor(() -> form.findViewById(R.id.row_password) != null);
        ((EditText) form.findViewById(R.id.row_password)).setText("abcd");
        assertFalse(save.isEnabled());
        ((EditText) form.findViewById(R.id.row_password)).setText("abcde");
        assertTrue(save.isEnabled());
        // Position 2 keeps the typed text but disables Save again, so five characters are too few
        // there. Position 0 drops the password row and enables Save.
        security.setSelection(2);
        waitFor(() -> !save.isEnabled());
        assertEquals("abcde", ((TextView) form.findViewById(R.id.row_password)).getText().toString());
        security.setSelection(0);
        waitFor(() -> form.findViewById(R.id.row_password) == null);
        assertTrue(save.isEnabled());
    }

    @Test
    public void oneKeySearchNeedsADataConnection() {
        MainActivity activity = start(HOME);
        networksDown();
        click(activity.getWindow().getDecorView(), R.id.actionbar_onekeysearch);
        // With no data connection, only a toast appears and no dialog opens.
        assertEquals("No network is up. Turn on Wi-Fi or mobile data to query shared passwords.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void oneKeySearchSaysWhenNothingIsFoundOrTheQueryFails() throws Exception {
        PwdShareServer.start();
        PwdShareServer.clear();
        MainActivity activity = start(HOME);
        click(activity.getWindow().getDecorView(), R.id.actionbar_onekeysearch);
        // ProgressDialog is itself an AlertDialog, so the wait excludes it to catch the result
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("No shared passwords were found for the networks nearby.", messageOf(ShadowDialog.getLatestDialog()));

        PwdShareServer.stop();
        try {
            ShadowDialog.reset();
            click(activity.getWindow().getDecorView(), R.id.actionbar_onekeysearch);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            assertEquals("The query failed. Try again later.", messageOf(ShadowDialog.getLatestDialog()));
        } finally {
            PwdShareServer.start();
        }
    }

    @Test
    public void failedManualConnectClosesTheShareProgressAndSharesNothing() throws Exception {
        PwdShareServer.start();
        PwdShareServer.clear();
        // CoffeeShop is saved on the device with no password and is joined first through its form.
        saveOnDevice("CoffeeShop", null);
        MainActivity activity = start(HOME, CAFE);
        tap(activity, "CoffeeShop");
        click(dialog(activity).getView(), R.id.button_connect);
        waitFor(() -> "Connected".equals(summaryOf(activity, "CoffeeShop")));

        // The wrong password, with sharing requested, ends in a failed connect: the progress
        // dialog closes and the server holds nothing for HomeNet.
        connectWithPassword(activity, "HomeNet", "wrongpass", true);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        QueryWifiPwd query = new QueryWifiPwd("HomeNet", HOME.bssid);
        assertEquals(0, query.execute());
        assertTrue(query.getResultList().isEmpty());
    }

    /**
     * Reads the text of a dialog's standard message view.
     */
    private static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
