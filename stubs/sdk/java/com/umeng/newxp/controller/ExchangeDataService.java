// Stand-in for the Umeng ad SDK's data service: a slot with no ads behind it.
package com.umeng.newxp.controller;

import android.content.Context;

public class ExchangeDataService {
    private static final VerInfo verInfo = new VerInfo();
    private final String slotId;
    public String opensize = "0.8";

    public ExchangeDataService(String slotId) {
        this.slotId = slotId;
    }

    public String getWapUrl(Context context) {
        return "about:blank?slot_id=" + slotId;
    }

    public static VerInfo getVerInfo() {
        return verInfo;
    }

    /** Page reports of the shown promotion. */
    public static class VerInfo {
        public String pageId;
        public int firstLoads;

        public void c(String pageId) {
            this.pageId = pageId;
        }

        public void d() {
            firstLoads++;
        }
    }
}
