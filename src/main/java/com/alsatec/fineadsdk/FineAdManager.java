/*
 * Keeps one process-wide ad manager. It caches ad, feed and COS configuration that is stored as
 * Gson JSON in SharedPreferences, and it routes load requests to a per-SDK manager chosen by the
 * sdkType of a FineAdInfo. getIns builds the instance once and fills the three caches. After that,
 * the update and put methods overwrite single entries by id, and the clear methods empty whole
 * maps. registerAdView, unregisterAdView and destroyAd act only on entities present in
 * fineAdEntityMap, which is handed to each SDK manager on load. Static fields hold the COS helper
 * and the splash listener, shared by every caller.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.alsatec.fineadsdk.bytedance.PangleAdManager;
import com.alsatec.fineadsdk.callbacks.FineAdCosHelper;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.callbacks.SplashAdListener;
import com.alsatec.fineadsdk.config.AdsConfigProvider;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;
import com.alsatec.fineadsdk.entities.FineCOSInfo;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.facebook.FacebookAdManager;
import com.alsatec.fineadsdk.inmobi.InmobiAdManager;
import com.alsatec.fineadsdk.mintegral.MIntegralAdManager;
import com.alsatec.fineadsdk.ui.FineAdBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 广告管理类，通过getIns获取共享实例
 */

public class FineAdManager {

    /**
     * Set once by getIns. clearAdData and clearCosData read it directly and do nothing while it is
     * still null.
     */
    public static FineAdManager instance = null;

    /**
     * Keyed by fineAdvancedAdId. Filled from AD_SP_NAME by loadAdConfigs and refreshed per entry
     * by FineAdUtils.saveAdInfo through updateFineAdInfo.
     */
    public HashMap<String, FineAdInfoAdvanced> advancedAdInfoMap = new HashMap<>();
    /**
     * Keyed by the fineExAdId of each parsed COS entry, not by the preference key it was read
     * from.
     */
    public HashMap<String, FineCOSInfoEx> cosInfoMap = new HashMap<>();

    //最后加载的任务，销毁后请从map中删除
    public WeakHashMap<String, FineAdEntity> fineAdEntityMap = new WeakHashMap<>();
    /**
     * Unlike the other two caches, this one is keyed by the SharedPreferences key itself, and each
     * stored value is a JSON array of strings.
     */
    public HashMap<String, List<String>> feedAdsMap = new HashMap<>();

    //广告在线刷新时间，默认每5分钟刷新一次
    public static int configUpdateTime = 5 * 60;

    //cos数据获取辅助类，用于配置信息等的操作
    public static FineAdCosHelper cosHelper;
    //开屏广告接口
    public static SplashAdListener splashAdListener;

    /**
     * The instance is created and first loaded inside the class lock, so concurrent first callers
     * share one instance whose caches are filled once. The context matters only on that first call
     * and is ignored afterwards.
     */
    public static FineAdManager getIns(Context context) {
        synchronized (FineAdManager.class) {
            if (instance == null) {
                instance = new FineAdManager();
                // Loading inside the lock means no other getIns caller can receive the instance
                // before its caches are filled.
                instance.loadLocalConfigs(context);
            }
            return instance;
        }
    }

    /**
     * The three loads are independent; each one clears and refills only its own map.
     */
    public final void loadLocalConfigs(Context context) {
        loadAdConfigs(context);
        loadFeedAdConfigs(context);
        loadCosConfigs(context);
    }

    public final void loadCosConfigs(Context context) {
        // Clearing first means a reload also drops entries that were removed from the preference
        // file.
        cosInfoMap.clear();
        SharedPreferences cosPref = context.getSharedPreferences(FineAdUtils.COS_SP_NAME, 0);
        Map<String, ?> prefMap = cosPref.getAll();
        if (null != prefMap && !prefMap.isEmpty()) {
            Gson gson = new Gson();
            try {
                Set<String> keySet = prefMap.keySet();
                for (String key : keySet) {
                    // The cast assumes every stored value is a String. Any other type throws
                    // ClassCastException into the generic catch, which ends the loop and keeps
                    // only the entries parsed so far.
                    String value = (String) prefMap.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        FineCOSInfoEx fineCOSInfoEx = gson.fromJson(value, FineCOSInfoEx.class);
                        // If a value parses to null, such as the JSON literal null, reading
                        // fineExAdId throws NullPointerException, which the generic catch absorbs.
                        cosInfoMap.put(fineCOSInfoEx.fineExAdId, fineCOSInfoEx);
                    }
                }
            } catch (IllegalStateException e) {
                // Either catch ends the loop at the first bad entry, so keys that come after it in
                // the map's iteration order are not loaded.
                e.printStackTrace();
                FineAdUtils.print("bad local cos data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadAdConfigs(Context context) {
        // Clearing first means a reload also drops configs that were removed from the preference
        // file.
        advancedAdInfoMap.clear();
        SharedPreferences adPref = context.getSharedPreferences(FineAdUtils.AD_SP_NAME, 0);
        Map<String, ?> prefMap = adPref.getAll();
        if (null != prefMap && !prefMap.isEmpty()) {
            Gson gson = new Gson();
            try {
                Set<String> keySet = prefMap.keySet();
                for (String key : keySet) {
                    String value = (String) prefMap.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        FineAdInfoAdvanced adInfo = gson.fromJson(value, FineAdInfoAdvanced.class);
                        // The key comes from the parsed object. Two preference entries carrying
                        // the same fineAdvancedAdId collapse into whichever is iterated last.
                        advancedAdInfoMap.put(adInfo.fineAdvancedAdId, adInfo);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                FineAdUtils.print("bad local ads data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void loadFeedAdConfigs(Context context) {
        feedAdsMap.clear();
        SharedPreferences cosPref = context.getSharedPreferences(FineAdUtils.FEED_AD_SP_NAME, 0);
        Map<String, ?> prefMap = cosPref.getAll();
        if (null != prefMap && !prefMap.isEmpty()) {
            FineAdUtils.print("loadFineFeedAdInfoMapFromLocal :" + prefMap);
            Gson gson = new Gson();
            try {
                Set<String> keySet = prefMap.keySet();
                for (String key : keySet) {
                    String value = (String) prefMap.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        // The anonymous TypeToken subclass keeps the generic List<String> type,
                        // which a plain List.class argument would lose.
                        List<String> fineFeedAdInfo = gson.fromJson(value, new TypeToken<List<String>>() {
                        }.getType());
                        // When the stored value is JSON null, fineFeedAdInfo is null and toString
                        // throws NullPointerException into the generic catch.
                        FineAdUtils.print("loadFineFeedAdInfoMapFromLocal :" + key +
                                ", " + fineFeedAdInfo.toString());
                        feedAdsMap.put(key, fineFeedAdInfo);
                    }
                }
            } catch (IllegalStateException e) {
                FineAdUtils.print("loadFineFeedAdInfoMapFromLocal :" + e.getLocalizedMessage());
                e.printStackTrace();
                FineAdUtils.print("bad local feedAdsInfoMap data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only an entity still present in the map is destroyed. It is removed afterwards, so a second
     * call with the same id does nothing.
     */
    public void destroyAd(String fineAdId) {
        FineAdUtils.print("destroyAd adId : " + fineAdId);
        // A key mapped to a null value is left in place and nothing is destroyed.
        if (fineAdEntityMap.containsKey(fineAdId)) {
            FineAdEntity fineAdEntity = fineAdEntityMap.get(fineAdId);
            if (null != fineAdEntity) {
                fineAdEntity.destory();
                fineAdEntityMap.remove(fineAdId);
            }
        }
    }

    public void clearFeedAdData() {
        feedAdsMap.clear();
    }

    /**
     * Replaces any list already stored for the id, keeping the caller's list reference. Nothing is
     * written to SharedPreferences.
     */
    public void putFeedAds(String fineAdId, List<String> fineFeedAdInfo) {
        feedAdsMap.put(fineAdId, fineFeedAdInfo);
    }

    /**
     * Empties the in-memory entities and advanced configs only. The feed and COS maps and the
     * preference files are left as they are, and the configs stay empty until loadAdConfigs runs
     * again.
     */
    public static void clearAdData() {
        if (instance != null) {
            instance.fineAdEntityMap.clear();
            instance.advancedAdInfoMap.clear();
        }
    }

    /**
     * Empties only the in-memory COS cache. The COS preference file is untouched, so
     * loadCosConfigs can restore it.
     */
    public static void clearCosData() {
        if (instance != null) {
            FineAdUtils.printw("clearCosData, data : " + instance.cosInfoMap);
            instance.cosInfoMap.clear();
        }
    }

    /**
     * Returns the live map, so changes made by the caller alter the manager's own cache.
     */
    public HashMap<String, List<String>> getFeedAdsMap() {
        return feedAdsMap;
    }

    public WeakHashMap<String, FineAdEntity> getFineAdEntityMap() {
        return fineAdEntityMap;
    }

    /**
     * loadImage and collectCosAction do nothing until a helper is set here. The helper is static,
     * so the last one set serves every caller.
     */
    public static void setCosHelper(FineAdCosHelper cosHelper) {
        FineAdManager.cosHelper = cosHelper;
    }

    /**
     * Silently skipped while no cosHelper is set.
     */
    public static void loadImage(ImageView imageView, String imageUrl) {
        if (null != cosHelper) {
            cosHelper.loadImage(imageView, imageUrl);
        }
    }

    /**
     * Reports an action only when a context is given and the helper exists with a non-empty
     * baseUrl; otherwise the call is dropped. The helper supplies the user agent, uuid and head
     * info fresh on each call.
     */
    public static void collectCosAction(Context context, FineCOSInfo adInfo, int actionType, int routeType) {
        if (null != cosHelper && null != context && !TextUtils.isEmpty(cosHelper.baseUrl())) {
            AdsConfigProvider.collectUserAction(context, cosHelper.baseUrl(), cosHelper.getUserAgent(context), cosHelper.getUuid(context), cosHelper.getHeadInfo(context), adInfo, actionType, routeType);
        }
    }

    /**
     * Returns null for an unknown id. FineAdUtils.shouldShowAd and saveAdInfo treat that null as
     * "do not show" and "nothing to save".
     */
    public FineAdInfoAdvanced getFineAdInfo(String fineAdId) {
        FineAdUtils.print("getFineAdInfo :" + fineAdId + "," + advancedAdInfoMap.get(fineAdId));
        if (advancedAdInfoMap.containsKey(fineAdId)) {
            return advancedAdInfoMap.get(fineAdId);
        }
        return null;
    }

    /**
     * 获取本地缓存的cos信息，不存在时返回null
     *
     * @param fineAdId
     * @return
     */
    public FineCOSInfoEx getFineCOSInfo(String fineAdId) {
        FineAdUtils.print("getFineCOSInfo :" + fineAdId + "," + cosInfoMap.get(fineAdId));
        if (cosInfoMap.containsKey(fineAdId)) {
            return cosInfoMap.get(fineAdId);
        }
        return null;
    }

    public boolean hasCosInfo(String fineCosAdId) {
        return getFineCOSInfo(fineCosAdId) != null;
    }

    /**
     * Returns true as soon as any item is either show-once and never clicked, or show-always. For
     * example, items (showType 1, clickCount 2) and (999, 5) give true because of the second item,
     * while (1, 2) alone gives false. A null adItems list throws NullPointerException.
     */
    public boolean isShowCos(String fineCosAdId) {
        FineCOSInfoEx cosInfo = getFineCOSInfo(fineCosAdId);
        if (cosInfo == null) return false;
        boolean needShow = false;
        for (FineCOSInfo cosItem : cosInfo.adItems) {
            FineAdUtils.print("loadAdData " + cosItem.showType + ", " + cosItem.clickCount + "," + cosItem.fineAdId);
            if ((cosItem.showType == FineAdUtils.COS_SHOW_ONCE && cosItem.clickCount == 0)
                    || cosItem.showType == FineAdUtils.COS_SHOW_ALWAYS) {
                needShow = true;
                FineAdUtils.print("loadAdData, show:" + cosItem);
                break;
            }
        }
        return needShow;
    }

    /**
     * 更新一条高级广告配置
     *
     * @param fineAdInfo
     */
    public void updateFineAdInfo(FineAdInfoAdvanced fineAdInfo) {

        if (fineAdInfo == null) return;
        FineAdUtils.print("updateFineAdInfo :" + fineAdInfo.fineAdvancedAdId + " , " + fineAdInfo.place);
        // Overwrites the entry with the same id in memory only. FineAdUtils.saveAdInfo persists
        // the object itself before calling this.
        advancedAdInfoMap.put(fineAdInfo.fineAdvancedAdId, fineAdInfo);
    }

    /**
     * 其他app直接使用loadAppWallAd, loadNativeAd, loadBannerAd, loadFullScreenAd ,loadNativeAds等方法
     *
     * @param context
     * @param bannerView
     * @param adInfo
     * @param listener
     */
    public void loadAd(Context context, View bannerView, FineAdInfo adInfo, FineAdListner listener) {
        // Returns without notifying the listener when context or adInfo is null.
        if (context == null || adInfo == null) return;

        // Any exception thrown by an SDK manager is caught below and reported to the listener as a
        // load error.
        try {
            FineAdUtils.print("FineAdManager, load ad : " + adInfo);
            int adSdk = adInfo.sdkType;

            // The shared fineAdEntityMap is passed to each SDK manager together with the optional
            // view and the listener.
            switch (adSdk) {
                case FineAdUtils.SDK_ADMOB:
                    break;
                case FineAdUtils.SDK_FACEBOOK:
                    FacebookAdManager.loadAd(context, fineAdEntityMap, bannerView, adInfo, listener);
                    break;
                case FineAdUtils.SDK_INMOBI:
                    InmobiAdManager.loadAd(context, fineAdEntityMap, bannerView, adInfo, listener);
                    break;
                case FineAdUtils.SDK_MINTEGRAL:
                    MIntegralAdManager.loadAd(context, fineAdEntityMap, bannerView, adInfo, listener);
                    break;
                case FineAdUtils.SDK_PANGLE:
                    PangleAdManager.loadAd(context, fineAdEntityMap, bannerView, adInfo, listener);
                    break;
                // Any sdkType without its own case, including SDK_MOBVISTA and SDK_BAIDU, lands
                // here. The listener then gets a not-fill error with a null entity.
                case FineAdUtils.SDK_NONE:
                default:
                    if (listener != null) {
                        FineAdError fineAdError = new FineAdError("unsupported ad sdk! " + adInfo.sdkType);
                        fineAdError.setNotFill(true);
                        listener.onFineAdLoadError(null, fineAdError);
                    }
                    break;
            }
        } catch (Exception e) {
            // Unlike the unsupported-SDK branch, this error does not set the not-fill flag.
            if (listener != null) {
                listener.onFineAdLoadError(null, new FineAdError("load failed! " + e));
            }
        }

    }


    /**
     * 请使用loadNativeAd方法，如果未用到返回的广告实例，请注意调用fineAd.destroy回收相应资源
     * @param context
     * @param adInfo
     * @param listener
     * @param order
     */
    public void loadNativeAds(Context context, FineAdInfo adInfo, FineAdListner listener, int order) {
        // Uses the same dispatch as loadAd but has no try/catch, so an exception from an SDK
        // manager reaches the caller. The order value is passed through unchanged.
        if (adInfo == null) return;
        int adSdk = adInfo.sdkType;

        switch (adSdk) {
            case FineAdUtils.SDK_ADMOB:
                break;
            case FineAdUtils.SDK_FACEBOOK:
                FacebookAdManager.loadNativeAds(context, fineAdEntityMap, adInfo, listener, order);
                break;
            case FineAdUtils.SDK_INMOBI:
                InmobiAdManager.loadNativeAds(context, fineAdEntityMap, adInfo, listener, order);
                break;
            case FineAdUtils.SDK_MINTEGRAL:
                MIntegralAdManager.loadNativeAds(context, fineAdEntityMap, adInfo, listener, order);
                break;
            case FineAdUtils.SDK_PANGLE:
                PangleAdManager.loadNativeAds(context, fineAdEntityMap, adInfo, listener, order);
                break;
            case FineAdUtils.SDK_NONE:
            default:
                if (listener != null) {
                    FineAdError fineAdError = new FineAdError("unsupported ad sdk! " + adInfo.sdkType);
                    fineAdError.setNotFill(true);
                    listener.onFineAdLoadError(null, fineAdError);
                }

                break;
        }
    }

    /**
     * 加载应用墙广告
     *
     * @param context
     * @param adInfo
     * @param listener
     */
    public void loadAppWallAd(Context context, FineAdInfo adInfo, FineAdListner listener) {
        // Only SDK_ADMOB and SDK_INMOBI configs are forwarded, as full-screen loads through
        // loadAd. Every other sdkType returns without calling the listener.
        if (adInfo == null) return;
        int adSdk = adInfo.sdkType;

        switch (adSdk) {
            case FineAdUtils.SDK_ADMOB:
            case FineAdUtils.SDK_INMOBI:
                loadFullScreenAd(context, adInfo, listener);
                break;
            case FineAdUtils.SDK_FACEBOOK:
                break;
            case FineAdUtils.SDK_MOBVISTA:
                break;
            case FineAdUtils.SDK_NONE:
                break;
            default:
                break;
        }
    }

    /**
     * The native and full-screen wrappers pass no view to loadAd; the banner wrapper passes its
     * FineAdBanner.
     */
    public void loadNativeAd(Context context, FineAdInfo adInfo, FineAdListner listener) {
        loadAd(context, null, adInfo, listener);
    }

    public void loadBannerAd(Context context, FineAdBanner bannerView, FineAdInfo adInfo, FineAdListner listener) {
        loadAd(context, bannerView, adInfo, listener);
    }

    public void loadFullScreenAd(Context context, FineAdInfo adInfo, FineAdListner listener) {
        loadAd(context, null, adInfo, listener);
    }

    /**
     * 广告展示使用的view
     * 此方法与unregisterAdView联合使用
     * @param finewdInfo
     * @param view
     */
    public void registerAdView(FineAdInfo finewdInfo, View view) {
        // Delegates by fineAdId, so it throws IllegalStateException when no entity is stored under
        // that id. A null finewdInfo throws NullPointerException.
        registerAdView(finewdInfo.fineAdId, view);

    }

    /**
     * An entity stored here under a tag becomes reachable by registerAdView(tag, ...) and
     * destroyAd(tag). Any earlier entity under that tag is replaced.
     */
    public void updateFineAdEntityMap(String tag, FineAdEntity adEntity) {
        if (null != fineAdEntityMap) {
            fineAdEntityMap.put(tag, adEntity);
        }
    }

    /**
     * Throws instead of returning when the id is absent, and throws NullPointerException if the id
     * maps to null. Because the map is a WeakHashMap, an entry can also vanish once its key string
     * is no longer strongly referenced elsewhere.
     */
    public void registerAdView(String adIdCard, View view) {
        if (fineAdEntityMap.containsKey(adIdCard)) {
            FineAdEntity fineAdEntity = fineAdEntityMap.get(adIdCard);
            fineAdEntity.registerAdView(view);
        } else {
            throw new IllegalStateException("Can not find the FineAdEntity!");
        }
    }

    /**
     * Looks up by fineAdInfo.fineAdId and throws IllegalStateException when nothing is stored,
     * matching registerAdView.
     */
    public void unregisterAdView(FineAdInfo fineAdInfo, View v) {
        if (fineAdEntityMap.containsKey(fineAdInfo.fineAdId)) {
            FineAdEntity fineAdEntity = fineAdEntityMap.get(fineAdInfo.fineAdId);
            fineAdEntity.unregisterAdView(v);
        } else {
            throw new IllegalStateException("Can not find the right FineAdEntity!");
        }
    }

    /**
     * Adds an ad-choices view to adContainer, makes the container visible and registers the native
     * ad for interaction. Nothing happens when adRef is null. Each call adds another
     * AdOptionsView, so binding the same container twice leaves two.
     */
    public static void bindAD(View v, MediaView mainMediaView, MediaView iconView, List<View> ctas, ViewGroup adContainer, NativeAd adRef, NativeAdLayout nativeAdLayout) {
        FineAdUtils.print("bindAD adRef:" + adRef);
        if (adRef != null) {
            // The width comes from a dimension resource; the height wraps its content.
            int adChoicesWidth = v.getResources().getDimensionPixelSize(R.dimen.adchoicesview_width);
            // Add the AdOptionsView
            AdOptionsView adOptionsView = new AdOptionsView(v.getContext(), adRef, nativeAdLayout);
            adOptionsView.setId(R.id.ad_top_cover);

            // In a RelativeLayout the options view is pinned to the parent's right edge; other
            // containers use their default placement.
            if (adContainer instanceof RelativeLayout) {
                RelativeLayout.LayoutParams par =
                        new RelativeLayout.LayoutParams(adChoicesWidth,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                par.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                adContainer.addView(adOptionsView);
                // The params are set after addView, replacing the defaults the container assigned
                // while adding.
                adOptionsView.setLayoutParams(par);
            } else {
                adContainer.addView(adOptionsView);
            }

            adContainer.setVisibility(View.VISIBLE);
            // With a non-empty ctas list only those views are registered as clickable; otherwise
            // the overload without a clickable-view list is used.
            if (ctas != null && ctas.size() > 0) {
                adRef.registerViewForInteraction(v, mainMediaView, iconView, ctas);
            } else {
                adRef.registerViewForInteraction(v, mainMediaView, iconView);
            }

        }
    }

    public void preloadAds(Context context) {
        if (null != advancedAdInfoMap && advancedAdInfoMap.isEmpty()) return;

    }

    public int getFineAdConfigUpdateTime() {
        return configUpdateTime;
    }

    /**
     * Values of 5 or less are ignored and the previous value is kept. For example, 3 leaves the
     * default 300 in place, while 60 sets 60. The field is static, so the change applies to every
     * caller.
     */
    public void setFineAdConfigUpdateTime(int updateTime) {
        if (updateTime > 5) {
            FineAdManager.configUpdateTime = updateTime;
        }
    }

    /**
     * Forwards every argument to AdsConfigProvider; nothing in this method touches the in-memory
     * caches.
     */
    public void requestServerAdConfig(Context context, String upDateConfigURl, String featureCode, String[] chooseStrategyPlaces, int serverTime) {
        AdsConfigProvider.requestServerAdInfo(context, upDateConfigURl, featureCode, chooseStrategyPlaces, serverTime);
    }

    public void requestServerCOSConfig(Context context, String upDateConfigURl, String featureCode, String[] chooseStrategyPlaces, String country, int serverTime) {
        AdsConfigProvider.requestServerCOSInfo(context, upDateConfigURl, featureCode, chooseStrategyPlaces, country, serverTime);
    }

    /**
     * 更新一条广告的信息
     * @param fineCosInfo
     */
    public void updateFineCOSInfo(FineCOSInfoEx fineCosInfo) {
        if (fineCosInfo == null) return;
        FineAdUtils.print("updateFineAdInfo :" + fineCosInfo.fineExAdId + " , " + fineCosInfo.adType);
        // Overwrites the COS entry with the same fineExAdId in memory only.
        cosInfoMap.put(fineCosInfo.fineExAdId, fineCosInfo);
    }

    //广告数据更新
    public void updateFineAdInfo(FineAdInfo newAdInfo) {
        // Only cards of the form <advancedId>____<suffix> are handled. The part before the first
        // ____ selects the advanced config, whose groups are searched for an item with exactly the
        // same fineAdIdCard. For example, 'home____2' looks up 'home' and updates the item whose
        // card is 'home____2'. Cards without ____, or with no matching config or item, are
        // ignored.
        if (newAdInfo == null) return;

        if (!TextUtils.isEmpty(newAdInfo.fineAdIdCard) && newAdInfo.fineAdIdCard.contains("____")) {
            String[] adInfoEx = newAdInfo.fineAdIdCard.split("____");
            String fineAdId = adInfoEx[0];
            FineAdInfoAdvanced fineAdInfoAdvanced = advancedAdInfoMap.get(fineAdId);

            if (fineAdInfoAdvanced != null && fineAdInfoAdvanced.adInfoExItems != null) {
                FineAdInfo dst = null;
                int index = -1;
                for (int i = 0; i < fineAdInfoAdvanced.adInfoExItems.size(); ++i) {
                    FineAdInfoEx adInfoExDst = fineAdInfoAdvanced.adInfoExItems.get(i);
                    if (adInfoExDst != null && adInfoExDst.adItems != null) {
                        for (int j = 0; j < adInfoExDst.adItems.size(); ++j) {
                            if (TextUtils.equals(adInfoExDst.adItems.get(j).fineAdIdCard, newAdInfo.fineAdIdCard)) {
                                dst = adInfoExDst.adItems.get(j);
                                index = i;
                                break;
                            }
                        }
                    }
                }

                if (index > -1 && dst != null) {
                    // The cached item is updated in place, so the change is visible through
                    // advancedAdInfoMap without a put. Nothing is written to SharedPreferences.
                    dst.update(newAdInfo);
                }
            }

        }
    }

    public void openDebugMode() {
        // Passes the live advancedAdInfoMap, not a copy.
        FineAdTest.makeFineAdInfoTest(advancedAdInfoMap);
    }

    public static void setSplashAdListener(SplashAdListener listener) {
        splashAdListener = listener;
    }

    /**
     * Does nothing until a listener has been set; the listener is static and shared by every
     * caller.
     */
    public static void exitSplashAd() {
        if (splashAdListener != null) {
            splashAdListener.exitSplashAd();
        }
    }

}
