package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's rewarded video ad. The stand-in loader never delivers one.
 */
public interface TTRewardVideoAd {
}
