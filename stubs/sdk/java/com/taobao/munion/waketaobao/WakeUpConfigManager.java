// Stand-in for the Taobao munion SDK's wake-up settings: ready once a banner config is delivered.
package com.taobao.munion.waketaobao;

public class WakeUpConfigManager {
    private static final WakeUpConfigManager instance = new WakeUpConfigManager();
    private volatile SmartBannerConfig smartBannerConfig;

    public static WakeUpConfigManager getInstance() {
        return instance;
    }

    public boolean isConfigReady() {
        return smartBannerConfig != null;
    }

    public SmartBannerConfig getSmartBannerConfig() {
        return smartBannerConfig;
    }

    public void setSmartBannerConfig(SmartBannerConfig config) {
        smartBannerConfig = config;
    }
}
