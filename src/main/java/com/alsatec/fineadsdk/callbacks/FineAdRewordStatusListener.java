/*
 * Four no-argument callbacks: display and dismissal for interstitials, completion and close for
 * rewarded videos.
 */
package com.alsatec.fineadsdk.callbacks;

/**
 * Show events of full-screen and rewarded video ads.
 */
public interface FineAdRewordStatusListener {

    void onInterstitialDisplayed();

    void onInterstitialDismissed();

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
