/*
 * Rewrites links followed inside a WebView by adding page-mode query parameters and reloading
 * them, unless a UrlFilter consumes the link or it points at the click host, which the WebView
 * then loads unchanged. When a page finishes loading, the client records its URL and notifies a
 * service if it equals the URL given to setFirstLoadUrl. If the configuration allows, it also
 * schedules a banner script 800 ms later through one shared Handler and one reusable Runnable.
 * Above Honeycomb, requests may be answered from a cache class reached by reflection, but only
 * when several optional classes can be loaded.
 */
package com.taobao.munion.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.munion.common.MunionConstants;
import com.taobao.munion.utils.LogUtil;
import com.taobao.munion.utils.PageUrlUtil;
import com.taobao.munion.utils.ReflectUtil;
import com.taobao.munion.waketaobao.SmartBannerConfig;
import com.taobao.munion.waketaobao.TaobaoWakeUpUtil;
import com.taobao.munion.waketaobao.WakeUpConfigManager;
import com.umeng.newxp.controller.ExchangeDataService;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MunionWebViewClient extends WebViewClient {

    private static final String TAG = MunionWebViewClient.class.getName();
    private Context mContext = null;
    /**
     * Static, so it is created by the first instance's constructor and shared by all instances;
     * clearing its callbacks in one client also drops injections pending for every other client.
     */
    private static Handler mHandler;
    private UrlFilter filter = null;
    /**
     * Matched by exact string equality in onPageFinished, so a redirect or an added parameter
     * means the service is not notified.
     */
    private String firstLoadUrl ;
    
    public MunionWebViewClient(Context context) {
        this.mContext = context;
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    /**
     * Returning true means the link was handled here, either consumed by the filter or reloaded
     * with new parameters; false lets the WebView load it as is. If an exception occurs, result is
     * still true, so that navigation is dropped.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = true;
        try {
            LogUtil.log("shouldOverrideUrlLoading "+url);

            if (filter == null
                    || !filter.doCommonFilter(url, this.mContext)) {
                // From Honeycomb on, mmusdk=1 is added as well; below it, only pagemode and
                // mmusdkwakeup are added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (!url.contains("mclick.simba.taobao.com")) {
                        view.loadUrl(this.setEwall2Params(url));
                        result = true;
                    } else {
                        result = false;
                    }
                } else if (!url.contains("mclick.simba.taobao.com")) {
                    view.loadUrl(this.setEwall2ParamsOnlyPagemode(url));
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = true;
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return result;
    }
    
    public void setFirstLoadUrl(String url ){
        this.firstLoadUrl = url;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        if (handler != null) {
            // Cancelling makes the WebView abort a page whose certificate failed, instead of
            // proceeding.
            handler.cancel();
        }
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        if(firstLoadUrl !=null && firstLoadUrl.equals(url)){
            ExchangeDataService.getVerInfo().d();
        }
        PageUrlUtil.recordPageUrl(url);
        super.onPageFinished(webview, url);
        try {
            SmartBannerConfig config = WakeUpConfigManager.getInstance().getSmartBannerConfig();
            if (config != null) {
                boolean taobaoInstalled = TaobaoWakeUpUtil.isTaobaoInstalled(mContext);
                boolean noBannerJs = TextUtils.isEmpty(config.getBannerJs());
                boolean urlMatch = false;
                String[] urlPatterns = config.getUrlPatterns();
                if (urlPatterns != null) {
                    for (String pattern : urlPatterns) {
                        // A pattern matches if it occurs anywhere in the URL, because find is used
                        // rather than a full match. An invalid pattern throws; the catch below
                        // then skips injection for this page.
                        if (Pattern.compile(pattern).matcher(url).find()) {
                            urlMatch = true;
                            break;
                        }
                    }
                }
                // inject the banner script only when Taobao is absent and the page is not excluded
                if (!taobaoInstalled && !urlMatch && !noBannerJs) {
                    String bannerJs = config.getBannerJs();
                    // prepare overwrites the single task. Removing every pending callback before
                    // posting means only the most recently finished page gets its script.
                    mInjectJsTask.prepare(webview, bannerJs);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(mInjectJsTask, 800L);
                } else {
                    com.umeng.common.ufp.Log.a(TAG,
                            "The smartbanner is no injection [isLoaded=NOSUPPORT,TBinstalled=" + taobaoInstalled
                            + ",urlMatch=" + urlMatch + ",noBannerJs=" + noBannerJs + "]");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "load smartbanner failed.", e);
        }
        try {
            ((MunionWebview)webview).onScrollChanged(webview.getScrollX(), webview.getScrollY(), webview.getScrollX(), webview.getScrollY());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void seUrlFilter(UrlFilter filter) {
        this.filter = filter;
    }

    /**
     * 只有pagemode参数
     * 
     * @param wakeUrl
     * @return
     */
    private String setEwall2ParamsOnlyPagemode(String wakeUrl) {
        String url = this.setParam(wakeUrl, "pagemode=1&mmusdkwakeup=1");
        
        url = delDuplicateValue(url, "mmusdkwakeup");
        url = delDuplicateValue(url, "pagemode");
        url = delDuplicateValue(url, "mmusdk");
        

        return url;
    }

    private String setEwall2Params(String ewall2Url) {
        String url = this.setParam(ewall2Url, "pagemode=1&mmusdk=1&mmusdkwakeup=1");
        
        url = delDuplicateValue(url, "mmusdkwakeup");
        url = delDuplicateValue(url, "pagemode");
        url = delDuplicateValue(url, "mmusdk");

        return url;
    }
    
    private static String delDuplicateValue(String ewall2Params , String del){
        String url = null;
        if(ewall2Params != null && ewall2Params.contains(del)){
            try {
                URL orgUrl = new URL(ewall2Params);
                String query = orgUrl.getQuery();
                if(query != null && query.trim().length() >0){

                    StringBuilder sb = new StringBuilder();
                    String[] params = query.split("&");
                    String last = "";
                    // With zero or one parameter, or when the URL cannot be parsed, url stays null
                    // and the input is returned unchanged.
                    if(params != null && params.length > 1){
                        for(String p : params){
                            // The key is the text before the first '='. A parameter without '=' is
                            // its own key, so an exact match against del is required even when del
                            // is a substring of a longer key.
                            String key = p.contains("=")? p.substring(0, p.indexOf("=")) : p;
                            if(p == null || del.equals(key)){
                                if(p != null){
                                    last = p.trim();
                                }
                            }else{
                                sb.append(p).append("&");
                            }
                        }
                        sb.append(last);
                        url = orgUrl.getProtocol()
                        + "://" + orgUrl.getAuthority() + orgUrl.getPath()
                                + "?" + sb.toString();
                    }
                }
            } catch (MalformedURLException e) {
            }
            
        }
        return url == null ? ewall2Params : url;
    }

    private String setParam(String sourceUrl, String ewall2Params) {
        String url = sourceUrl;

        if (!sourceUrl.contains("?")) {
            // The parameters go before a fragment, so that the server gets them.
            int hash = sourceUrl.indexOf("#");
            url = hash < 0 ? url + "?" + ewall2Params
                    : sourceUrl.substring(0, hash) + "?" + ewall2Params + sourceUrl.substring(hash);
        } else {
            StringBuffer sb = new StringBuffer(sourceUrl);
            int index = sourceUrl.indexOf("?");
            sb.insert(index + 1, ewall2Params + "&");
            url = sb.toString();
        }
        return url;
    }
    
    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            try {
                // All three classes must be loadable, otherwise the default response from super is
                // used.
                if (ReflectUtil.loadClass("com.example.okhttptest.MainActivity") != null
                        && ReflectUtil.loadClass("com.spdu.httpdns.DnsEvent") != null
                        && ReflectUtil.loadClass("com.taobao.munion.cache.CacheManager") != null) {
                    Class clazz = ReflectUtil.loadClass("com.taobao.munion.cache.WVUrlUtil");
                    // A null result from isCdn would throw on unboxing; that is caught below and
                    // falls back to super.
                    if (MunionConstants.useSpdy
                            && (Boolean) ReflectUtil.invokeStatic(clazz, "isCdn", url)) {
                        Object tmp = syncDownResponse(url);
                        if (tmp != null) {
                            // The cached object's MIME type and encoding are read through its
                            // getters, and its body through a field named "inputStream".
                            ReflectUtil reflector = new ReflectUtil(tmp);
                            String mimeType = (String) reflector.invoke("getMimeType");
                            String encode = (String) reflector.invoke("getEncoding");
                            InputStream is = (InputStream) reflector.getField("inputStream");
                            return new WebResourceResponse(mimeType, encode, is);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.log("shouldInterceptRequest error");
                e.printStackTrace();
            }
        }
        
        return super.shouldInterceptRequest(view, url);
    }
    

    // 同步从服务器加载响应对象
    @SuppressLint("NewApi")
    private Object syncDownResponse(String url) {
        if (MunionConstants.useWebp) {
            if(!url.contains("_.webp")) {
                LogUtil.log("change webp");
                url += "_.webp";
            }
        }
        Object cacheManager = ReflectUtil.invokeStatic(
                ReflectUtil.loadClass("com.taobao.munion.cache.CacheManager"), "getInstance");
        ReflectUtil reflector = new ReflectUtil(cacheManager);
        Object ret = reflector.invoke("getFromCache", new Object[]{url});
        // The in-memory cache is tried first; only on a miss does the code fetch synchronously on
        // the WebView's request thread.
        if (ret == null) {
            ret = reflector.invoke("syncGetFromCache", url, "");
        }
        return ret;
    }
    
    /**
     * One task per client, whose fields prepare replaces, so at most one script is pending per
     * client.
     */
    private final InjectJsTask mInjectJsTask = new InjectJsTask();
    
    class InjectJsTask implements Runnable{
        WebView webView;
        String jsCode = "";
        @Override
        public void run() {
            // Runs on the shared Handler's thread; it does nothing if no script or no view was
            // prepared.
            if(!TextUtils.isEmpty(jsCode) && webView != null){
                webView.loadUrl("javascript:"+jsCode);
                com.umeng.common.ufp.Log.a(TAG, "webview load extra javascript:"+jsCode);
            }
        }
        
        public void prepare(WebView webView,String jsCode) {
            this.jsCode = jsCode;
            this.webView = webView;
        }
    }
}
