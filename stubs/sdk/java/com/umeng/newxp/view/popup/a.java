// Stand-in for the Umeng ad SDK's popup content factory: the web content is a MunionWebview whose
// client filters its URLs; the native content is a promoter image.
package com.umeng.newxp.view.popup;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.taobao.munion.webview.MunionWebViewClient;
import com.taobao.munion.webview.MunionWebview;
import com.taobao.munion.webview.WakeUpUrlFilter;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.controller.ExchangeDataService;

import java.util.List;

public class a {
    private final Context context;

    public a(FloatDialogConfig config, Context context, FloatDialog dialog) {
        this.context = context;
    }

    public WebView a() {
        MunionWebview webView = new MunionWebview(context);
        MunionWebViewClient client = new MunionWebViewClient(context);
        client.seUrlFilter(new WakeUpUrlFilter(context));
        webView.setWebViewClient(client);
        return webView;
    }

    public View b(List<Promoter> promoters, ExchangeDataService service) {
        return new FImageView(context);
    }
}
