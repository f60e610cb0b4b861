package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle SDK's entry point (the SDK is not served and its ad network cannot be
 * reached here): init has nothing to start, getAdManager hands out the stand-in manager.
 */
public class TTAdSdk {

    private static final TTAdManager manager = new TTAdManager();

    /**
     * init starts nothing here, while the Pangle SDK initialises itself from the config.
     */
    public static void init(Context context, TTAdConfig adConfig) {
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
