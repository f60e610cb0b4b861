/*
 * One no-argument callback, so implementers learn nothing about why the splash ad was left.
 */
package com.alsatec.fineadsdk.callbacks;

/**
 * Told when the splash ad is left.
 */
public interface SplashAdListener {

    void exitSplashAd();
}
