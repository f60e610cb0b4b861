package com.alsatec.fineadsdk.mintegral;

import android.content.Context;
import android.view.View;

import com.alsatec.fineadsdk.NoFillAnswer;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdInfo;

import java.util.WeakHashMap;

/**
 * Stand-in for the ad layer's Mintegral loader: that network cannot be reached here, so every
 * load answers "no fill" on a later main-thread turn. It never delivers an ad.
 */
public class MIntegralAdManager {

    public static void loadAd(Context context, WeakHashMap<String, FineAdEntity> fineAdEntities, View fineAdView,
                              FineAdInfo fineAdInfo, FineAdListner fineAdListner) {
        NoFillAnswer.post("Mintegral " + fineAdInfo.placementId, fineAdListner);
    }

    public static void loadNativeAds(Context context, WeakHashMap<String, FineAdEntity> fineAdEntities,
                                     FineAdInfo fineAdInfo, FineAdListner fineAdListner, int desiredCount) {
        NoFillAnswer.post("Mintegral " + fineAdInfo.placementId, fineAdListner);
    }
}
