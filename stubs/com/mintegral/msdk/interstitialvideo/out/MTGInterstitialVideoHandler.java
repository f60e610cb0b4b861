package com.mintegral.msdk.interstitialvideo.out;

/**
 * Stand-in for Mintegral's interstitial video handler (the SDK is not served). The stand-in
 * Mintegral manager never loads one, so there is never a video to show.
 */
public class MTGInterstitialVideoHandler {

    /**
     * show does nothing here, while the SDK plays the loaded video.
     */
    public void show() {
    }
}
