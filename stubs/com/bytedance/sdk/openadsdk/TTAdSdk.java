package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (an ad service, not served here). It keeps the context and
 * the config it is given, and hands out one ad manager.
 */
public class TTAdSdk {

    public static Context context;
    public static TTAdConfig config;
    private static final TTAdManager sAdManager = new TTAdManager();

    public static void init(Context ctx, TTAdConfig cfg) {
        context = ctx;
        config = cfg;
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
