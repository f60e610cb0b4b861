package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for the Pangle SDK's feed ad: a native ad with its video view.
 */
public interface TTFeedAd extends TTNativeAd {

    View getAdView();
}
