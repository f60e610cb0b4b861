package com.alsatec.fineadsdk.config;

import android.content.Context;

import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.entities.FineCOSInfo;

/**
 * Stand-in for the ad layer's client of the ad config server, which cannot be reached here. The
 * server has no ad or COS config for this machine: a request leaves the configs FineAdManager
 * holds (those stored in the ad and cos preferences) as they are, and a COS action is not reported.
 */
public class AdsConfigProvider {

    public static void requestServerAdInfo(Context context, String url, String featureCode, String[] places, int serverTime) {
        FineAdUtils.print("ad config server unreachable, ad configs kept: " + url);
    }

    public static void requestServerCOSInfo(Context context, String url, String featureCode, String[] places, String country, int serverTime) {
        FineAdUtils.print("ad config server unreachable, cos configs kept: " + url);
    }

    public static void collectUserAction(Context context, String baseUrl, String userAgent, String uuid, String headInfo,
                                         FineCOSInfo adInfo, int actionType, int routeType) {
        FineAdUtils.print("ad config server unreachable, cos action not reported: " + adInfo);
    }
}
