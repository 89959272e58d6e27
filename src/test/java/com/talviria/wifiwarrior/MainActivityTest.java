/*
 * Robolectric tests that run MainActivity end to end over simulated Wi-Fi networks, a
 * password-share server and an update server. They cover the sorted list and connecting, saving,
 * forgetting and adding networks. They also cover sharing and one-key search of passwords, the
 * Wi-Fi switch, the drawer menu, the promotion, updates and the stored-row dump. Steps wait with
 * waitFor because WifiMaster and the share and update work run off the UI thread.
 */
package com.talviria.wifiwarrior;

import static com.talviria.wifiwarrior.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.InputType;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.talviria.common.Constant;
import com.talviria.util.Perfs;
import com.talviria.wifiwarrior.about.AboutActivity;
import com.talviria.wifiwarrior.share.QueryWifiPwd;
import com.talviria.wifiwarrior.share.ShareWifiPwd;
import com.talviria.wifiwarrior.stubs.PwdShareServer;
import com.talviria.wifiwarrior.stubs.UpdateServer;
import com.talviria.wifiwarrior.test.DataProviderTestThread;
import com.talviria.wifiwarrior.wxapi.WXEntryActivity;
import com.taobao.munion.webview.MunionWebview;
import com.umeng.fb.ConversationActivity;
import com.umeng.newxp.view.popup.FloatDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void startServers() throws Exception {
        PwdShareServer.start();
        PwdShareServer.clear();
    }

    @Test
    public void startListsTheNetworksAroundSortedBySignal() {
        MainActivity activity = start(OLD, CAFE, HOME);
        // The networks are given out of order and come back sorted by signal, HomeNet first. Each
        // row reads SSID: summary, and the open CoffeeShop has an empty summary.
        assertEquals(Arrays.asList("HomeNet: Secured with WPA2", "CoffeeShop: ", "OldRouter: Secured with WEP"), rows(activity));
    }

    @Test
    public void connectedNetworkShowsItsDetails() {
        MainActivity activity = start(HOME, CAFE);
        connectWithPassword(activity, "HomeNet", "homepass123", false);
        waitFor(() -> "Connected".equals(summaryOf(activity, "HomeNet")));
        tap(activity, "HomeNet");
        ViewGroup rows = (ViewGroup) dialog(activity).getView().findViewById(R.id.detail_container);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.row_title)).getText()).append('=')
                    .append(((TextView) rows.getChildAt(i).findViewById(R.id.row_data)).getText()).append(';');
        }
        // One detail row per title and value, in this order, for the connected network.
        assertEquals("Status=Connected;Signal strength=Excellent;Security=WPA2 PSK;Link speed=54 Mbps;"
                + "MAC address=02:00:00:00:00:01;IP address=10.0.2.15;", shown.toString());

        // After the activity is recreated, the detail dialog is no longer showing.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newSecuredNetworkConnectsAndKeepsItsPassword() {
        MainActivity activity = start(HOME, HOME_5G);
        tap(activity, "HomeNet");
        View form = dialog(activity).getView();
        Button connect = (Button) form.findViewById(R.id.button_connect);
        EditText password = (EditText) form.findViewById(R.id.row_password);
        // Seven characters keep Connect disabled; the eleven-character password enables it.
        password.setText("homepas");
        assertFalse(connect.isEnabled());
        password.setText("homepass123");
        assertTrue(connect.isEnabled());
        // Show password switches the field to visible text.
        click(form, R.id.checkbox_showpassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        dialog(activity).dismiss();

        connectWithPassword(activity, "HomeNet", "homepass123", false);
        waitFor(() -> "Connected".equals(summaryOf(activity, "HomeNet")));
        // HOME and HOME_5G share the SSID HomeNet, so the connect stores one row per BSSID with
        // the typed password. The last field is 0 for a password typed by hand.
        assertEquals(Arrays.asList("HomeNet|00:11:22:33:44:01|homepass123|0", "HomeNet|00:11:22:33:44:02|homepass123|0"),
                storedRows());
    }

    @Test
    public void savedNetworkConnectsWithItsConfiguration() {
        saveOnDevice("HomeNet", "homepass123");
        MainActivity activity = start(HOME);
        // A network already configured on the device is summarised as saved, and its form asks for
        // no password.
        assertEquals("Saved, secured with WPA2", summaryOf(activity, "HomeNet"));
        tap(activity, "HomeNet");
        View view = dialog(activity).getView();
        assertNull(view.findViewById(R.id.row_password));
        click(view, R.id.button_connect);
        waitFor(() -> "Connected".equals(summaryOf(activity, "HomeNet")));
    }

    @Test
    public void forgetRemovesTheConfigurationAndThePassword() {
        MainActivity activity = start(HOME);
        connectWithPassword(activity, "HomeNet", "homepass123", false);
        waitFor(() -> "Connected".equals(summaryOf(activity, "HomeNet")));
        tap(activity, "HomeNet");
        click(dialog(activity).getView(), R.id.button_forget);
        // Forget removes the device configuration; once that is gone, no stored rows remain.
        waitFor(() -> wifiManager().getConfiguredNetworks().isEmpty());
        assertEquals(Arrays.asList(), storedRows());
    }

    @Test
    public void networkAddedByHandIsSavedAndJoined() {
        MainActivity activity = start(HOME);
        click(activity.getWindow().getDecorView(), R.id.actionbar_addnetwork);
        View form = dialog(activity).getView();
        Button save = (Button) form.findViewById(R.id.button_save);
        ((EditText) form.findViewById(R.id.row_ssid)).setText("HomeNet");
        // An SSID alone enables Save while the security is open. Position 2 adds a password row
        // and disables Save until a password is typed.
        assertTrue(save.isEnabled());
        ((Spinner) form.findViewById(R.id.row_security)).setSelection(2);
        waitFor(() -> form.findViewById(R.id.row_password) != null);
        assertFalse(save.isEnabled());
        ((EditText) form.findViewById(R.id.row_password)).setText("homepass123");
        assertTrue(save.isEnabled());
        click(form, R.id.button_save);
        waitFor(() -> "Connected".equals(summaryOf(activity, "HomeNet")));
        // The joined network's password is stored against HOME's BSSID.
        assertEquals("HomeNet|00:11:22:33:44:01|homepass123|0", storedRows().get(0));
    }

    @Test
    public void passwordIsSharedAfterAManualConnect() throws Exception {
        MainActivity activity = start(HOME);
        // The last argument asks for sharing, which opens a progress dialog. After the connect,
        // the success toast shows, the dialog is closed, and the server returns the password for
        // HOME's BSSID.
        connectWithPassword(activity, "HomeNet", "homepass123", true);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "The password was shared".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        QueryWifiPwd query = new QueryWifiPwd("HomeNet", "00:11:22:33:44:01");
        assertEquals(0, query.execute());
        assertEquals("homepass123", query.getResultList().get(0).getPassword());
    }

    @Test
    public void oneKeySearchStoresTheSharedPasswordsFound() {
        share("HomeNet", "00:11:22:33:44:01", "homepass123");
        MainActivity activity = start(HOME, CAFE);
        click(activity.getWindow().getDecorView(), R.id.actionbar_onekeysearch);
        // Only HomeNet has a shared password, so one network is counted, and its row is stored
        // with a last field of 1.
        waitFor(() -> "Shared passwords known for 1 networks nearby".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("HomeNet|00:11:22:33:44:01|homepass123|1"), storedRows());
        // A fresh scan reloads each BSSID's row, so HomeNet, first in the list, now has a cloud
        // password.
        activity.getWifiMaster().forceScan();
        waitFor(() -> activity.getAccessPointList().get(0).hasCloudPassword());
    }

    @Test
    public void cloudPasswordConnectsAtOnceAndAsksWhenItFails() {
        share("HomeNet", "00:11:22:33:44:01", "homepass123");
        share("OldRouter", "00:11:22:33:44:04", "wrong");
        saveOnDevice("CoffeeShop", null);
        MainActivity activity = start(HOME, CAFE, OLD);
        click(activity.getWindow().getDecorView(), R.id.actionbar_onekeysearch);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        activity.getWifiMaster().forceScan();
        // HomeNet holds the right shared password and OldRouter a wrong one; both count as cloud
        // passwords after the rescan.
        waitFor(() -> activity.getAccessPointList().stream().filter(ap -> ap.hasCloudPassword()).count() == 2);

        tap(activity, "HomeNet");
        // A cloud password connects at once, with no dialog.
        assertNull(dialog(activity));
        waitFor(() -> "Connected".equals(summaryOf(activity, "HomeNet")));

        tap(activity, "OldRouter");
        waitFor(() -> dialog(activity) != null);
        // The failed cloud connect to OldRouter opens a form with a password row, and the
        // connection stays on HomeNet's BSSID.
        assertNotNull(dialog(activity).getView().findViewById(R.id.row_password));
        assertEquals("00:11:22:33:44:01", wifiManager().getConnectionInfo().getBSSID());
    }

    @Test
    public void wifiSwitchTurnsTheRadioOffAndOn() {
        MainActivity activity = start(HOME);
        Switch wifiSwitch = (Switch) activity.findViewById(R.id.switch_wifi);
        assertTrue(wifiSwitch.isChecked());
        wifiSwitch.performClick();
        // Switching off empties the list and turns the radio off. Turning the radio on from
        // outside checks the switch again, and the list refills with HomeNet.
        waitFor(() -> list(activity).getCount() == 0);
        assertFalse(wifiManager().isWifiEnabled());
        wifiManager().setWifiEnabled(true);
        waitFor(() -> wifiSwitch.isChecked() && list(activity).getCount() == 1);
    }

    @Test
    public void drawerMenuOpensTheGuideAboutFeedbackAndExits() {
        // Clearing the preferences makes this the first start, so the guide shows and the
        // first-use flag is set.
        RuntimeEnvironment.getApplication().getSharedPreferences("Perfs.util.talviria.com", 0).edit().clear().commit();
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new Perfs(first).getPerfsBoolean(Constant.WIFIWARRIOR_FIRST_USE_THIS_APP));

        MainActivity activity = start(HOME);
        assertNotSame(first, activity);
        click(activity.getWindow().getDecorView(), R.id.slidemenu_button_backgr);
        // The drawer opens by animation, so the looper is advanced and a scroll step computed
        // before the drawer is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.drawer_layout).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSlidingMenu().isNavDrawerOpened());
        ListView menu = (ListView) activity.findViewById(R.id.list_slidermenu);
        // Eight drawer items. Position 0 shows a dialog, 5 starts About, 4 starts
        // ConversationActivity, and 7 finishes the activity.
        assertEquals(8, menu.getCount());

        ShadowDialog.reset();
        shadowOf(menu).performItemClick(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(menu).performItemClick(5);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // About fills in the version name.
        assertEquals("Version 1.0", ((TextView) aboutActivity.findViewById(R.id.version_about)).getText().toString());

        shadowOf(menu).performItemClick(4);
        assertEquals(ConversationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(menu).performItemClick(7);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appRecommendationShowsThePromotionAndClearsTheRedDot() {
        MainActivity activity = start(HOME);
        ImageView redDot = (ImageView) activity.findViewById(R.id.slidemenu_button_red);
        // The red dot shows at start. Position 1 opens a floating promotion dialog holding a web
        // view and clears the dot, and the dialog's close button dismisses it.
        assertNotNull(redDot.getDrawable());
        shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(1);
        Dialog promotion = ShadowDialog.getLatestDialog();
        assertTrue(promotion instanceof FloatDialog);
        assertTrue(promotion.isShowing());
        ViewGroup content = (ViewGroup) promotion.findViewById(R.id.umeng_xp_float_dialog_content);
        assertTrue(content.getChildAt(0) instanceof MunionWebview);
        assertNull(redDot.getDrawable());
        click(promotion.getWindow().getDecorView(), R.id.umeng_xp_float_dialog_close);
        assertFalse(promotion.isShowing());
    }

    @Test
    public void checkForUpdateDownloadsAndInstallsTheNewPackage() throws Exception {
        Path folder = Files.createTempDirectory("update");
        // The update description gives version code 2 and two items, and names new.apk, a
        // 4000-byte package served from the folder.
        Files.writeString(folder.resolve("autoupdate.xml"), "<autoupdate><versionCode>2</versionCode><versionName>1.1</versionName>"
                + "<address>http://update-server.example/subscription/new.apk</address>"
                + "<description><item>Faster</item><item>Nicer</item></description></autoupdate>");
        Files.write(folder.resolve("new.apk"), new byte[4000]);
        UpdateServer.start(folder);
        // The installed and the downloaded package get the same signature.
        signPackages(new Signature("0102"), new Signature("0102"));

        MainActivity activity = start(HOME);
        // Position 3 checks for an update. The notice shows both versions and the two description
        // items, and Update now starts an install view of the downloaded 4000-byte file.
        shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(3);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.checkupdate_version) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Current version: 1.0,    Latest version: 1.1",
                ((TextView) notice.findViewById(R.id.checkupdate_version)).getText().toString());
        assertEquals(2, ((ListView) notice.findViewById(R.id.checkupdate_contentlv)).getCount());
        click(notice.getWindow().getDecorView(), R.id.checkupdate_updatenow);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(4000, Files.size(Paths.get(install.getData().getPath())));
    }

    @Test
    public void storedPasswordDumpMasksThePasswords() throws Exception {
        MainActivity activity = start(HOME);
        connectWithPassword(activity, "HomeNet", "homepass123", false);
        waitFor(() -> storedRows().size() == 1);
        Thread dump = new DataProviderTestThread(activity.getContentResolver());
        dump.start();
        dump.join();
        // The dump logs each stored row with the password masked as ***.
        assertEquals("1 | HomeNet | 00:11:22:33:44:01 | *** | 0 | 0 | 0", ShadowLog.getLogsForTag("DataProviderTestThread").get(0).msg);
    }

    @Test
    public void weChatCallbackIsDeclaredAndFinishes() throws Exception {
        // The callback activity must be declared exported and must finish as soon as it is set up.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0);
        assertTrue(info.exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    static void share(String ssid, String bssid, String password) {
        // Shares a password with the share server and fails the test unless execute returns 0.
        assertEquals(0, new ShareWifiPwd(ssid, bssid, password).execute());
    }

    /** Signs the installed app and the package that the update downloads. */
    static void signPackages(Signature installed, Signature downloaded) {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).signatures =
                new Signature[] {installed};
        PackageInfo archive = new PackageInfo();
        archive.packageName = name;
        archive.signatures = new Signature[] {downloaded};
        // The archive info is keyed by the path where the update saves its package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/WifiMaster/WifiMaster.apk", archive);
    }
}
