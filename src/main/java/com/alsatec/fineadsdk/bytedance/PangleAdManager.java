/*
 * Static entry points that start Pangle ad loads, keyed by fineAdId in a caller-owned WeakHashMap.
 * Each native or reward-video load drops any earlier entry for that id, initialises the SDK only
 * when the id has no entry, stores a fresh empty PangleAdEntity and hands it to a new
 * PangleAdEntityWrapper, which then receives the SDK callbacks. loadAd chooses the route from
 * showType, and the banner and splash routes only log.
 */
package com.alsatec.fineadsdk.bytedance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdInfo;

import java.util.WeakHashMap;

public class PangleAdManager {

    /**
     * The context argument is not read; the config depends only on appId.
     */
    public static TTAdConfig buildConfig(Context context, String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .allowShowNotify(false)
                .useTextureView(true)
                .debug(false)
                .supportMultiProcess(true)
                .build();
    }

    public static void loadBanner(Context context, WeakHashMap<String, FineAdEntity> map, ViewGroup fineAdView, FineAdInfo fineAdInfo, FineAdListner fineAdListner) {
        FineAdUtils.print("PangleAdManager, loadBanner");
    }

    public static void loadNativeAd(Context context, WeakHashMap<String, FineAdEntity> adEntities, FineAdInfo fineAdInfo, FineAdListner fineAdListner) {
        // A single-ad native request is the multi-ad path with a count of 1.
        loadNativeAds(context, adEntities, fineAdInfo, fineAdListner, 1);
    }
    public static void loadNativeAds(Context context, WeakHashMap<String, FineAdEntity> adEntities, FineAdInfo fineAdInfo, FineAdListner fineAdListner, int desiredCount) {
        FineAdUtils.print("PangleAdManager, loadNativeAds, desireSize:" + desiredCount);

        // The SDK is initialised only when this id has no entry yet; an existing entry has its
        // TTFeedAd reference cleared and is removed before the new placeholder is stored.
        if (adEntities.containsKey(fineAdInfo.fineAdId)) {
            FineAdEntity fineAdEntity = adEntities.get(fineAdInfo.fineAdId);
            if (fineAdEntity.oriEntity instanceof TTFeedAd) {
                fineAdEntity.oriEntity = null;
            }
            adEntities.remove(fineAdInfo.fineAdId);
        } else {
            TTAdSdk.init(context, buildConfig(context, fineAdInfo.accountId));
        }

        AdSlot.Builder adSlot=new AdSlot.Builder();
        // The request asks for at most 3 ads, e.g. desiredCount 5 requests 3 and 1 requests 1,
        // with 640x320 images.
        AdSlot slot = adSlot.setCodeId(fineAdInfo.placementId).setImageAcceptedSize(640, 320).setAdCount(Math.min(desiredCount,3)).build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);

        PangleAdEntityWrapper adEntityWrapper = new PangleAdEntityWrapper(fineAdListner);
        // The placeholder carries showType to the wrapper, which copies it onto each loaded feed
        // ad.
        PangleAdEntity entity = new PangleAdEntity<>(null, fineAdInfo.showType);
        // The map keeps this placeholder; after a feed load the wrapper switches to its own first
        // result, so the map entry still has no ad attached.
        adEntities.put(fineAdInfo.fineAdId, entity);
        adEntityWrapper.setFineAdEntity(entity);
        ttAdNative.loadFeedAd(slot, adEntityWrapper);
    }

    public static void loadRewardVideo(Context context, WeakHashMap<String, FineAdEntity> adEntities, FineAdInfo fineAdInfo, FineAdListner fineAdListner) {
        FineAdUtils.print("PangleAdManager, loadRewardVideo");

        if (adEntities.containsKey(fineAdInfo.fineAdId)) {
            FineAdEntity fineAdEntity = adEntities.get(fineAdInfo.fineAdId);
            // Only a TTFeedAd is cleared; any other ad object stays on the old entity when its
            // entry is removed.
            if (fineAdEntity.oriEntity instanceof TTFeedAd) {
                fineAdEntity.oriEntity = null;
            }
            adEntities.remove(fineAdInfo.fineAdId);
        } else {
            TTAdSdk.init(context, buildConfig(context, fineAdInfo.accountId));
        }

        // The reward-video path repeats the same drop-or-initialise step as the feed path before
        // building its request.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot.Builder adSlot=new AdSlot.Builder();
        // orientation 2: horizontal
        AdSlot slot = adSlot.setCodeId(fineAdInfo.placementId).setOrientation(2).build();

        PangleAdEntityWrapper adEntityWrapper = new PangleAdEntityWrapper(fineAdListner);
        // The same placeholder entity, holding the delivered ad, is what onRewardVideoAdLoad later
        // reports as the loaded ad.
        PangleAdEntity entity = new PangleAdEntity<>(null, fineAdInfo.showType);
        // Stored before the load starts so the id has an entry even before any callback arrives.
        adEntities.put(fineAdInfo.fineAdId, entity);
        adEntityWrapper.setFineAdEntity(entity);
        ttAdNative.loadRewardVideoAd(slot, adEntityWrapper);
    }

    public static void loadSplashAd(Context context, WeakHashMap<String, FineAdEntity> map, FineAdInfo fineAdInfo, FineAdListner fineAdListner) {
        FineAdUtils.print("PangleAdManager, loadSplashAd");
    }


    /**
     * A showType matching none of the four cases starts no load; fineAdView is cast only on the
     * banner route, so it must be a ViewGroup there.
     */
    public static void loadAd(Context context, WeakHashMap<String, FineAdEntity> fineAdEntities, android.view.View fineAdView, FineAdInfo fineAdInfo, FineAdListner fineAdListner) {
        switch (fineAdInfo.showType) {
            case FineAdUtils.SHOW_NATIVE:
                loadNativeAd(context, fineAdEntities, fineAdInfo, fineAdListner);
                break;
            case FineAdUtils.SHOW_SPLASH:
                loadSplashAd(context, fineAdEntities, fineAdInfo, fineAdListner);
                break;
            case FineAdUtils.SHOW_BANNER:
                loadBanner(context, fineAdEntities, (ViewGroup) fineAdView, fineAdInfo, fineAdListner);
                break;
            case FineAdUtils.SHOW_REWARDED_VIDEO:
                loadRewardVideo(context, fineAdEntities, fineAdInfo, fineAdListner);
                break;
        }
    }
}
