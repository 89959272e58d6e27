// Stand-in for the Taobao munion SDK's URL rules: nothing to wake up for empty, script and blank pages.
package com.taobao.munion.utils;

import android.text.TextUtils;

public class UrlUtil {
    public static boolean isIgnoredUrl(String url) {
        return TextUtils.isEmpty(url) || url.startsWith("javascript:") || url.startsWith("about:");
    }
}
