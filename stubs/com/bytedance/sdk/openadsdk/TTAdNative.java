package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the Pangle SDK's ad loader. The ad network cannot be reached here, so every load
 * answers "no fill" through onError, on a later turn of the main thread (never inside the load
 * call), as the network's answer would come. It never delivers an ad.
 */
public class TTAdNative {

    public static final int NO_FILL = 20001;

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill: " + adSlot.codeId));
    }

    /**
     * The Pangle SDK calls onRewardVideoAdLoad and onRewardVideoCached on a successful load; this
     * stub calls neither.
     */
    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_FILL, "no fill: " + adSlot.codeId));
    }
}
