package com.alsatec.fineadsdk;

import android.content.Context;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.entities.FineAdEntity;

/**
 * Stand-in for the ad layer's InMobi ad helpers. The InMobi loader stand-in never delivers an ad,
 * so there is never an InMobi ad to show, compare or report: views are left as they are, no two
 * entities match and no event record is made.
 */
public class ADInmobiUtils {

    public static void populateSimpleAdView(Context context, ViewGroup adView, FineAdEntity entity) {
    }

    public static FineADInfoVo getADInfoVo(boolean isClick, FineAdEntity entity) {
        return null;
    }

    public static boolean isSameAdEntity(FineAdEntity entityLatest, FineAdEntity entityOld) {
        return false;
    }
}
