// Stand-in for the Taobao munion SDK's banner settings: the script and the pages left without it.
package com.taobao.munion.waketaobao;

public class SmartBannerConfig {
    private final String bannerJs;
    private final String[] urlPatterns;

    public SmartBannerConfig(String bannerJs, String[] urlPatterns) {
        this.bannerJs = bannerJs;
        this.urlPatterns = urlPatterns;
    }

    public String getBannerJs() {
        return bannerJs;
    }

    public String[] getUrlPatterns() {
        return urlPatterns;
    }
}
