package com.talviria.wifiwarrior;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
