// Stand-in for the Taobao munion SDK's page history: keeps the last page loaded.
package com.taobao.munion.utils;

public class PageUrlUtil {
    private static String lastPageUrl;

    public static void recordPageUrl(String url) {
        lastPageUrl = url;
    }
}
