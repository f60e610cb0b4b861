/*
 * Extends the native ad card so it keeps showing a stream of ads. showNext displays an ad, then
 * prefetches the next one into cachedAd through the app's ad helper. Each load callback either
 * shows that prefetched ad at once, when nothing has been displayed yet, or hands the next turn to
 * startCountDown. onAdLoad counts displayed ads and resets the failure count, isAdEnable caps both
 * counters, and onDestroy drops the timer and both ad references. Clicks reported by the loader
 * reach onAdClick only when they match the ad on screen.
 */
package top.statussaver.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.socks.library.KLog;

import java.util.List;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.advertise.AdConstants;

public class StatusSaverNativeAdCardLayoutEx extends StatusSaverNativeAdCardLayout {

    /**
     * Gets onAdShow(true) once, for the first displayed ad, and onAdDisable when the caps are
     * reached.
     */
    public AdStatusListener statusListener;
    public CountDownTimer countDownTimer;
    public FineAdEntity currentAd;
    public FineAdEntity cachedAd;
    /**
     * Delay in milliseconds; setUpdateInterval takes seconds, so the default 10000 is a 10-second
     * interval.
     */
    public int updateInterval = 10000;
    public int maxShowCount = 50;
    public int maxFailCount = 5;
    /**
     * True until the first showNext, which has the card load by ad id instead of showing a cached
     * entity.
     */
    public boolean firstLoad = true;

    public int showCount = 0;
    public int failCount = 0;
    /**
     * Added to showCount when checking maxShowCount; nothing in this class changes it, so it stays
     * 0 unless set from outside.
     */
    public int baseShowCount = 0;

    public StatusSaverNativeAdCardLayoutEx(Context context) {
       this(context, null);
    }

    public StatusSaverNativeAdCardLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFacebookAdConfig(R.layout.fine_ad_feed_list_facebook_small,
                R.layout.fine_ad_feed_list_facebook_small, R.id.ad_choice_container_fb);
        setMintegralAdConfig(R.layout.fine_ad_feed_list_mintegral_small, R.layout.fine_ad_feed_list_mintegral_small);
    }


    @Override
    public void onAdLoad(FineAdEntity ad) {
        super.onAdLoad(ad);
        KLog.w("onAdLoad, showTime:" + showCount);
        // Only the first displayed ad starts the countdown and notifies the listener; later loads
        // only update the counters.
        if (showCount == 0) {
            startCountDown(updateInterval);
            if (statusListener != null) {
                statusListener.onAdShow(true);
            }
        }

        showCount++;
        currentAd = ad;
        // Resetting here means only consecutive load failures count toward maxFailCount.
        failCount = 0;

    }

    public void onDestroy() {
        KLog.i("onDestroy");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        currentAd = null;
        cachedAd = null;
    }

    public void onPause() {

    }

    public void onResume() {
        startCountDown(updateInterval);
    }

    public final void startCountDown(int time) {
        if (countDownTimer != null) {
        }
    }

    public boolean isAdEnable() {
        // Both limits are inclusive: with baseShowCount 0 and maxShowCount 50 the card stays
        // enabled at showCount 50 and turns off at 51; with maxFailCount 5 the sixth consecutive
        // failure (failCount 6) disables it.
        return baseShowCount + showCount <= maxShowCount && failCount <= maxFailCount;
    }


    public void setShowParams(int maxFailCount, int maxShowCount) {
        this.maxFailCount = maxFailCount;
        this.maxShowCount = maxShowCount;
    }

    /**
     * Converts seconds to milliseconds, e.g. 15 becomes 15000.
     */
    public void setUpdateInterval(int seconds) {
        this.updateInterval = seconds * 1000;
    }

    public void setAdStatusListener(AdStatusListener listener) {
        statusListener = listener;
    }

    public void showNext() {

        if (!isAdEnable()) {
            KLog.i("showNext, not ad not enable!  count:" + (baseShowCount + showCount));
            if (statusListener != null) {
                statusListener.onAdDisable();
            }
            return;
        }

        // Later calls show the ad prefetched by the previous call, if any, and clear the cache so
        // that entity is shown only once.
        if (firstLoad) {
            KLog.i("showNext, firstLoad!");
            setFineAdId(AdConstants.getNativeRandomAdId());
            firstLoad = false;
        } else if (cachedAd != null) {
            KLog.i("showNext, use cache ad !");
            setFineAdEntity(cachedAd);
            cachedAd = null;
        } else {
            KLog.i("showNext, not cache ad !");
        }

        // A prefetch starts on every enabled call, including the first, so the cache is refilled
        // for the next turn.
        String id = AdConstants.getNativeRandomAdId();
        App.getInstance().getADHelper().loadNetAD(id, new FineAdListner() {
            @Override
            public void onFineAdLoadSuccess(FineAdEntity fineAdEntity) {
                cachedAd = fineAdEntity;
                KLog.e("onFineAdLoadSuccess, showTime:" + showCount);

                // Nothing displayed yet, so the fetched ad is shown at once through a recursive
                // showNext, which also starts another prefetch.
                if (showCount == 0) {
                    showNext();
                } else if (showCount >= 1) {
                    startCountDown(updateInterval);
                }
            }

            @Override
            public void onFineAdLoadSuccess(List<FineAdEntity> ads) {
                if (ads != null && ads.size() > 0) {
                    cachedAd = ads.get(0);
                }

                if (showCount == 0) {
                    showNext();
                } else if (showCount >= 1) {
                    startCountDown(updateInterval);
                }


            }

            @Override
            public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError fineAdError) {
                // Retry almost immediately after a failed load.
                startCountDown(Math.min(4, updateInterval));
                failCount++;
            }

            @Override
            public void onFineAdClick(FineAdEntity fineAdEntity) {
                clickAd(fineAdEntity);
            }
        });
    }


    /**
     * Passes a click on to onAdClick only when the clicked entity matches currentAd, the last ad
     * reported by onAdLoad; before any ad is displayed the click is dropped.
     */
    public final void clickAd(FineAdEntity ad) {
        if (currentAd != null) {
            if (App.getInstance().getADHelper().isSameFineAdEntity(currentAd, ad)) {
                KLog.e("clickAd, send:" + currentAd);
                onAdClick(currentAd);
            } else {
                KLog.w("clickAd, not find!");
            }
        }
    }

    /**
     * Implemented by the host to learn when the first ad appears and when the limits stop further
     * ads.
     */
    public interface AdStatusListener {
        void onAdShow(boolean result);

        void onAdDisable();
    }
}
