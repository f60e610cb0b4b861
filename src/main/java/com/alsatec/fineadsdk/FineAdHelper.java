/*
 * Loads ads for one slot and falls through the configured items when an SDK reports no fill. The
 * item is found as adId, then adInfoExItems[exIndex mod size], then adItems[position]. loadNetAD
 * or loadNetADs request it through FineAdManager with this object as the callback. A no-fill error
 * advances position and retries, until the lookup runs out and the error is reported. Results go
 * to listener and, for lists, also to preloadListener. Each notify* method nulls context, which
 * marks the helper finished: later load calls return false, and late errors are ignored.
 */
package com.alsatec.fineadsdk;

import android.content.Context;

import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.callbacks.FineAdRewordStatusListener;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineAdInfoEx;

import java.util.ArrayList;
import java.util.List;

public class FineAdHelper implements FineAdListner, FineAdRewordStatusListener {
    /**
     * Key used to fetch this slot's configuration from FineAdManager.
     */
    public String adId;

    /**
     * Required for any load; set to null by every notify*. onFineAdLoadError checks it to avoid
     * reporting twice.
     */
    public Context context;

    public FineAdListner listener;
    public PreloadAdListener preloadListener;

    /**
     * Index into adItems of the chosen group. Each no-fill adds 1, and an out-of-range index makes
     * getCurrentFineAdInfo return null, which ends the fallback chain.
     */
    public int position;   //位置
    /**
     * Number of ads wanted from a batch load. In collecting mode, the list is delivered once
     * pendingEntities reaches exactly this size. Single mode sets it to 0.
     */
    public int desiredSize;
    public final boolean isMultiMode;
    /**
     * Set to true only when loadNetADs starts an AdMob request. It sends single-ad callbacks into
     * the collecting branch.
     */
    public boolean isMultiLoading;
    /**
     * Created on the first collected ad and set back to null after each delivery.
     */
    public List<FineAdEntity> pendingEntities;

    /**
     * Picks the configuration group modulo the group count; for example, exIndex 5 with 3 groups
     * selects group 2.
     */
    public int exIndex;
    
    public interface PreloadAdListener {
        void onPreloadAdsSuccess(List<FineAdEntity> fineAds);
    }

    /**
     * Preload mode with no listener. notifyLoadSuccess and notifyLoadError only call listener, so
     * only list results reach the caller here.
     */
    public FineAdHelper(Context context, String adId, int exIndex, PreloadAdListener preloadListener, int desiredSize) {
        this.adId = adId;
        this.listener = null;
        this.preloadListener = preloadListener;
        this.context = context;

        this.exIndex = exIndex;

        this.position = 0;

        this.desiredSize = desiredSize;

        isMultiMode = true;
        isMultiLoading = false;
    }

    /**
     * Single mode: no-fill retries use loadNetAD, and successes are delivered one at a time.
     */
    public FineAdHelper(Context context, String adId, int exIndex, FineAdListner listener) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;

        this.exIndex = exIndex;

        this.position = 0;
        this.desiredSize = 0;

        isMultiMode = false;
        isMultiLoading = false;

        this.preloadListener = null;
    }

    /**
     * Multi mode with a listener: retries use loadNetADs, and lists go to listener.
     */
    public FineAdHelper(Context context, String adId, int exIndex, FineAdListner listener, int desiredSize) {
        this.adId = adId;
        this.listener = listener;
        this.context = context;

        this.exIndex = exIndex;

        this.position = 0;

        this.desiredSize = desiredSize;

        isMultiMode = true;
        isMultiLoading = false;

        this.preloadListener = null;
    }

    /**
     * Ignores exIndex and position and always takes the first item of the first group. Returns
     * null when any level is missing or empty.
     */
    public static FineAdInfo getFirstFineAdInfo(FineAdManager fineAdManager, String adId) {
        FineAdInfo firstFineAdInfo = null;

        FineAdInfoAdvanced fineAdInfoAdvanced = fineAdManager.getFineAdInfo(adId);
        if (fineAdInfoAdvanced != null && fineAdInfoAdvanced.adInfoExItems != null && fineAdInfoAdvanced.adInfoExItems.size() > 0) {
            FineAdInfoEx fineAdInfoEx = fineAdInfoAdvanced.adInfoExItems.get(0);

            if (fineAdInfoEx != null && fineAdInfoEx.adItems != null && fineAdInfoEx.adItems.size() > 0) {
                firstFineAdInfo = fineAdInfoEx.adItems.get(0);
            }
        }
        return firstFineAdInfo;
    }

    /**
     * Batch loading is allowed only for native ads from the five listed SDKs. loadNetADs reports
     * an error for any other item.
     */
    public final boolean isMultiSupported(FineAdInfo fineAdInfo) {
        if (fineAdInfo.showType == FineAdUtils.SHOW_NATIVE) {
            if (fineAdInfo.sdkType == FineAdUtils.SDK_FACEBOOK ||
                    fineAdInfo.sdkType == FineAdUtils.SDK_ADMOB ||
                    fineAdInfo.sdkType == FineAdUtils.SDK_INMOBI ||
                    fineAdInfo.sdkType == FineAdUtils.SDK_MINTEGRAL ||
                    fineAdInfo.sdkType == FineAdUtils.SDK_PANGLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, exIndex 4 with 3 groups and position 1 returns the second item of group 1. If
     * that group has only one item, it returns null.
     */
    public final FineAdInfo getCurrentFineAdInfo(FineAdManager fineAdManager, String adId) {
        FineAdInfo currentFineAdInfo = null;

        FineAdInfoAdvanced fineAdInfoAdvanced = fineAdManager.getFineAdInfo(adId);
        if (fineAdInfoAdvanced != null && fineAdInfoAdvanced.adInfoExItems != null && fineAdInfoAdvanced.adInfoExItems.size() > 0) {

            int index = exIndex % fineAdInfoAdvanced.adInfoExItems.size();
            FineAdInfoEx fineAdInfoEx = fineAdInfoAdvanced.adInfoExItems.get(index);

            if (fineAdInfoEx != null && fineAdInfoEx.adItems != null && fineAdInfoEx.adItems.size() > 0) {
                if (position >= 0 && position < fineAdInfoEx.adItems.size()) {
                    currentFineAdInfo = fineAdInfoEx.adItems.get(position);
                }
            }
        }

        return currentFineAdInfo;
    }

    /**
     * context is cleared before the callback, so a listener that calls a load method on this
     * helper again gets false.
     */
    public final void notifyLoadSuccess(FineAdEntity fineAd) {
        this.context = null;

        if (this.listener != null) {
            this.listener.onFineAdLoadSuccess(fineAd);
        }
    }

    /**
     * Both listeners receive the same list when both are set.
     */
    public final void notifyLoadSuccessList(List<FineAdEntity> fineAds) {
        this.context = null;

        if (this.listener != null) {
            this.listener.onFineAdLoadSuccess(fineAds);
        }
        if (this.preloadListener != null) {
            this.preloadListener.onPreloadAdsSuccess(fineAds);
        }
    }

    public final void notifyLoadError(FineAdEntity fineAd, FineAdError error) {
        this.context = null;

        if (this.listener != null) {
            this.listener.onFineAdLoadError(fineAd, error);
        }
    }

    /**
     * These four callbacks reach listener only when it also implements FineAdRewordStatusListener;
     * otherwise they are dropped.
     */
    @Override
    public void onInterstitialDisplayed() {
        if (this.listener != null && this.listener instanceof FineAdRewordStatusListener) {
            ((FineAdRewordStatusListener) this.listener).onInterstitialDisplayed();
        }
    }

    @Override
    public void onInterstitialDismissed() {
        if (this.listener != null && this.listener instanceof FineAdRewordStatusListener) {
            ((FineAdRewordStatusListener) this.listener).onInterstitialDismissed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (this.listener != null && this.listener instanceof FineAdRewordStatusListener) {
            ((FineAdRewordStatusListener) this.listener).onRewardedVideoCompleted();
        }
    }

    @Override
    public void onRewardedVideoClosed() {
        if (this.listener != null && this.listener instanceof FineAdRewordStatusListener) {
            ((FineAdRewordStatusListener) this.listener).onRewardedVideoClosed();
        }
    }

    /**
     * The boolean result of loadNetADs is ignored; failures show up only through the listeners.
     */
    public void preloadNativeAds() {
        FineAdUtils.print("preloadNativeAds adId:" + this.adId);
        loadNetADs();
    }

    /**
     * Returns true once a request is sent. A missing or unsupported item reports an error, which
     * nulls context, and returns false. A refusal from shouldShowAd returns false silently and
     * keeps context.
     */
    public boolean loadNetADs() {
        FineAdUtils.printe("loadNetADs adId:" + this.adId + ", position: " + this.position + ", desireSize:" + this.desiredSize);

        if (this.context == null) {
            FineAdUtils.printw("bad request! context null!");
            return false;
        }

        FineAdManager fineAdManager = FineAdManager.getIns(context);
        if (fineAdManager != null) {
            FineAdInfo currentFineAdInfo = getCurrentFineAdInfo(fineAdManager, this.adId);
            FineAdUtils.print("loadNetADs info:" + currentFineAdInfo);

            if (currentFineAdInfo == null || !isMultiSupported(currentFineAdInfo)) {
                FineAdUtils.printe("error! FineAdInfo null or not support multi");

                notifyLoadError(null, new FineAdError("FineAdInfo null or not support multi"));
            } else {
                if (FineAdUtils.shouldShowAd(this.context, currentFineAdInfo)) {
                    fineAdManager.loadNativeAds(this.context, currentFineAdInfo, this, this.desiredSize);

                    // Only AdMob requests use the collecting branch in onFineAdLoadSuccess. Other
                    // SDKs' single callbacks are forwarded as they arrive.
                    if (currentFineAdInfo.sdkType == FineAdUtils.SDK_ADMOB) {
                        this.isMultiLoading = true;
                    } else {
                        this.isMultiLoading = false;
                    }
                    return true;
                }
            }
        }
        isMultiLoading = false;
        return false;
    }

    /**
     * Single-ad request. A missing item returns false without notifying, so the caller in
     * onFineAdLoadError reports the original error because context is still set.
     */
    public boolean loadNetAD() {
        FineAdUtils.printe("loadNetAD adId:" + this.adId + ", position: " + this.position);

        if (this.context == null) {
            FineAdUtils.printw("bad request! context null!");
            return false;
        }
        // A single request never collects, so the flag is cleared before this request's callbacks
        // arrive.
        isMultiLoading = false;
        FineAdManager fineAdManager = FineAdManager.getIns(context);
        if (fineAdManager != null) {
            FineAdInfo currentFineAdInfo = getCurrentFineAdInfo(fineAdManager, this.adId);
            if (currentFineAdInfo != null) {
                FineAdUtils.print("loadNetAD info:" + currentFineAdInfo);
                if (FineAdUtils.shouldShowAd(this.context, currentFineAdInfo)) {

                    fineAdManager.loadAd(this.context, null, currentFineAdInfo, this);
                    return true;
                }
            } else {
                // 直接返回，不提示错误
                FineAdUtils.printe("error! FineAdInfo null!");
            }
        }

        return false;
    }

    @Override
    public void onFineAdClick(FineAdEntity fineAd) {
        if (this.listener != null) {
            this.listener.onFineAdClick(fineAd);
        }
    }

    /**
     * For example, with an AdMob batch and desiredSize 3, the first two ads are held and the third
     * triggers notifyLoadSuccessList. If an error arrives first, the error path delivers the
     * partial list instead.
     */
    @Override
    public void onFineAdLoadSuccess(FineAdEntity fineAd) {
        if (isMultiLoading && isMultiMode) {
            if (pendingEntities == null) {
                pendingEntities = new ArrayList<>();
            }
            pendingEntities.add(fineAd);
            if (desiredSize == pendingEntities.size()) {
                notifyLoadSuccessList(pendingEntities);
                pendingEntities = null;
            }
        } else {
            notifyLoadSuccess(fineAd);
        }
    }

    @Override
    public void onFineAdLoadSuccess(List<FineAdEntity> fineAds) {
        notifyLoadSuccessList(fineAds);
    }

    @Override
    public void onFineAdLoadError(FineAdEntity fineAd, FineAdError error) {
        FineAdUtils.printe("onFineAdLoadError, error:" + error + ", notFill:" + error.isNotFill() + ", position:" + position);

        // While collecting, ads already held are delivered in place of the error. With none held,
        // a no-fill moves on to the next item and retries the batch.
        if (isMultiLoading && isMultiMode) {
            if (pendingEntities != null && pendingEntities.size() > 0) {
                notifyLoadSuccessList(pendingEntities);
                pendingEntities = null;
            } else {
                // A null context means a result was already delivered, so this late error is
                // dropped.
                if (context == null) {
                    FineAdUtils.printi("empty error!");
                    return;
                }

                if (error != null && error.isNotFill()) {
                    position = position + 1;

                    if (!loadNetADs()) {
                        // position中断应该是到头了 (unless loadNetADs reported it and cleared context)
                        if (context != null) {
                            notifyLoadError(fineAd, error);
                        }
                    } else {
                        FineAdUtils.printe("retry load ads");
                    }
                } else {
                    notifyLoadError(fineAd, error);
                    isMultiLoading = false;
                }
            }
        } else {
            // Outside collecting, a no-fill retries the next item with the loader that matches the
            // mode.
            if (error != null && error.isNotFill()) {
                position = position + 1;

                FineAdUtils.printe("NotFill start try");
                boolean loadResult;
                if (isMultiMode) {
                    loadResult = loadNetADs();
                } else {
                    loadResult = loadNetAD();
                }

                if (!loadResult) {
                    // position中断应该是到头了 (unless loadNetADs reported it and cleared context)
                    if (context != null) {
                        notifyLoadError(fineAd, error);
                    }
                } else {
                    FineAdUtils.printe("retry load ads");
                }

            } else {
                // Errors other than no-fill end the chain at once, with no retry.
                notifyLoadError(fineAd, error);
                isMultiLoading = false;
            }
        }
    }

    /**
     * Only listener is cleared. preloadListener and context stay set, so list results can still
     * reach preloadListener.
     */
    public   void release() {
        this.listener = null;
    }
}
