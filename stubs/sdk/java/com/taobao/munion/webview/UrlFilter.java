// Stand-in for the Taobao munion SDK's URL filter type.
package com.taobao.munion.webview;

import android.content.Context;

public abstract class UrlFilter {
    public abstract boolean doCommonFilter(String url, Context context);
}
