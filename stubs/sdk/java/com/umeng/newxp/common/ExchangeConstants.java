// Stand-in for the Umeng ad SDK's settings.
package com.umeng.newxp.common;

public class ExchangeConstants {
    public static final String LOG_TAG = "ExchangeConstants";
    public static boolean full_screen = false;
}
