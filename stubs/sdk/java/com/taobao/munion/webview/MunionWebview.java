// Stand-in for the Taobao munion SDK's web view: a WebView whose scroll callback can be called.
package com.taobao.munion.webview;

import android.content.Context;
import android.webkit.WebView;

public class MunionWebview extends WebView {
    public MunionWebview(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
