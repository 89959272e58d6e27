// Stand-in for the Taobao munion SDK's URL parameters: parses the URL's query.
package com.taobao.munion.utils;

import android.net.Uri;

public class UrlParams {
    private final Uri uri;

    public UrlParams(String url) {
        uri = Uri.parse(url);
    }

    public String getParam(String name) {
        return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
    }
}
