/*
 * Checks the munion web pieces under Robolectric: MunionWebViewClient's URL rewriting, SSL
 * handling and banner-script injection; WakeUpUrlFilter's handling of pageinfo and open links; and
 * FloatDialog's offline toast and sizing. JUnit builds a fresh web view and client for each test.
 * The smart-banner config singleton is reset to null before each test because some tests install
 * one. Loads are observed through the shadow's last loaded URL.
 */
package com.taobao.munion.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.taobao.munion.common.fragment.FragmentPageManager;
import com.taobao.munion.ewall.ui.fragments.GoodsDetailFragment;
import com.taobao.munion.ewall2.Ewall2CommonWebViewFragment;
import com.taobao.munion.waketaobao.SmartBannerConfig;
import com.taobao.munion.waketaobao.WakeUpConfigManager;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.popup.FloatDialog;
import com.umeng.newxp.view.popup.FloatDialogConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MunionWebview webView = new MunionWebview(app);
    private final MunionWebViewClient client = new MunionWebViewClient(app);

    @Before
    public void noConfig() {
        WakeUpConfigManager.getInstance().setSmartBannerConfig(null);
    }

    @Test
    public void ewall2ParametersAreAddedOnceAndSimbaClicksLeftToTheWebView() {
        // A plain http link is taken over and reloaded with mmusdkwakeup=1&pagemode=1&mmusdk=1
        // appended. The parameters are joined with & after an existing query, as with y=1 here,
        // and with ? when there is no query.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://a.example/x?y=1"));
        String loaded = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://a.example/x?y=1&mmusdkwakeup=1&pagemode=1&mmusdk=1", loaded);
        // Loading the rewritten URL again leaves it unchanged, so the parameters are never added
        // twice.
        assertTrue(client.shouldOverrideUrlLoading(webView, loaded));
        assertEquals(loaded, shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://a.example/plain"));
        assertEquals("http://a.example/plain?mmusdkwakeup=1&pagemode=1&mmusdk=1", shadowOf(webView).getLastLoadedUrl());

        // A click on mclick.simba.taobao.com returns false, leaving the load to the web view
        // itself, so the last loaded URL stays the one before.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://mclick.simba.taobao.com/cc?id=1"));
        assertEquals("http://a.example/plain?mmusdkwakeup=1&pagemode=1&mmusdk=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void sslErrorsCancelTheLoad() {
        final boolean[] cancelled = {false};
        // The handler only records that cancel() was called; the SslError argument is passed as
        // null.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void bannerScriptIsInjectedOnlyWhenTaobaoIsAbsentAndNoPatternMatches() {
        // The script is showBanner() and the single pattern is "nobanner"; a page whose URL
        // matches the pattern gets no injection.
        WakeUpConfigManager.getInstance().setSmartBannerConfig(new SmartBannerConfig("showBanner()", new String[] {"nobanner"}));
        client.onPageFinished(webView, "http://a.example/nobanner/page");
        // The injection may be posted to the main looper, so a second of it is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still null because this test's web view is fresh and the matching page caused no load.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, "http://a.example/page");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The script is loaded as a javascript: URL.
        assertEquals("javascript:showBanner()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void filterConsumesPageInfoAndPushesOpenedPages() {
        WakeUpUrlFilter filter = new WakeUpUrlFilter(app);
        assertTrue(filter.doCommonFilter("mmu://pageinfo?pageid=7", app));
        assertEquals("7", ExchangeDataService.getVerInfo().pageId);

        assertTrue(filter.doCommonFilter("http://open/?url=http%3A%2F%2Fitem.example%2F1&id=42", app));
        assertEquals(GoodsDetailFragment.class.getName(), FragmentPageManager.getInstance().getTopPage());
        assertEquals("42", FragmentPageManager.getInstance().getTopArguments().getString("goods_id"));
        assertTrue(filter.doCommonFilter("http://open/?url=http%3A%2F%2Fweb.example%2F", app));
        assertEquals(Ewall2CommonWebViewFragment.class.getName(), FragmentPageManager.getInstance().getTopPage());
        assertEquals("http://web.example/", FragmentPageManager.getInstance().getTopArguments().getString("url"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.taobao.munion.update_wakeup_conf".equals(i.getAction())));
        assertFalse(filter.doCommonFilter("http://a.example/", app));
    }

    @Test
    public void readyConfigWakesOpenUrlsThroughTheListener() {
        // With a config present (an empty script and no patterns), a filter built from a Bundle
        // hands open links to the wake-up listener instead of pushing a page.
        WakeUpConfigManager.getInstance().setSmartBannerConfig(new SmartBannerConfig("", null));
        WakeUpUrlFilter filter = new WakeUpUrlFilter(new android.os.Bundle());
        final String[] woken = new String[2];
        filter.setWakeUpListener((url, itemId) -> {
            woken[0] = url;
            woken[1] = itemId;
        });
        // A known page sits on top, so the test can see that no page is pushed.
        FragmentPageManager.getInstance().pushPage("before", null);
        assertTrue(filter.doCommonFilter("http://open/?url=http%3A%2F%2Fitem.example%2F1&id=42", app));
        assertArrayEquals(new String[] {"http://item.example/1", "42"}, woken);
        assertEquals("before", FragmentPageManager.getInstance().getTopPage());
        assertFalse(filter.wakeUpPolicy("http://shop.example/", app));
        assertFalse(filter.wakeUpPolicy("about:blank", app));
    }

    @Test
    public void floatDialogTellsWhenOfflineAndResizesOnRotation() {
        ExchangeDataService service = new ExchangeDataService("slot");
        // The network-state permission is granted before connectivity is read, and the active
        // network is kept so it can be restored below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, showDialog only shows the toast and opens no dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        FloatDialog.showDialog(app, service, new FloatDialogConfig(), null);
        assertEquals("No network is available", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(online);
        FloatDialog.showDialog(app, service, new FloatDialogConfig(), null);
        FloatDialog dialog = (FloatDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // This is 264 dp in pixels; at density 1.5 it is 396, and the cast truncates any fraction.
        int width = (int) (264 * app.getResources().getDisplayMetrics().density);
        assertEquals(width, dialog.getWindow().getAttributes().width);
        // Rotating to landscape keeps the dialog open at the same width.
        FloatDialog.refresh(Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(dialog.isShowing());
        assertEquals(width, dialog.getWindow().getAttributes().width);
        // The content container's first child is the WebView. Its load starts with about:blank,
        // then the service's slot_id and a _random parameter.
        WebView content = (WebView) ((android.view.ViewGroup) dialog.findViewById(
                com.talviria.wifiwarrior.R.id.umeng_xp_float_dialog_content)).getChildAt(0);
        assertTrue(shadowOf(content).getLastLoadedUrl().startsWith("about:blank?slot_id=slot&_random="));
    }
}
