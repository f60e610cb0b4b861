package com.alsatec.fineadsdk;

import android.view.ViewGroup;

import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.entities.FineAdEntity;

/**
 * Stand-in for the ad layer's Facebook ad helpers. The Facebook loader stand-in never delivers an
 * ad, so there is never a Facebook ad to show, compare or report: views are left as they are, no
 * two entities match and no event record is made.
 */
public class ADFacebookUtils {

    public static void populateAdView(ViewGroup adView, FineAdEntity entity, int adChoiceGroupId, boolean clickAll) {
    }

    public static void populateNativeBannerAdView(ViewGroup adView, FineAdEntity entity, int adChoiceGroupId, boolean clickAll) {
    }

    public static FineADInfoVo getADInfoVo(boolean isClick, FineAdEntity entity) {
        return null;
    }

    public static boolean isSameAdEntity(FineAdEntity entityLatest, FineAdEntity entityOld) {
        return false;
    }
}
