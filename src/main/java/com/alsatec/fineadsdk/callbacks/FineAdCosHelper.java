/*
 * The app implements these callbacks so COS views can load images and build their report requests.
 * The user agent, header info and uuid are each read per context.
 */
package com.alsatec.fineadsdk.callbacks;

import android.content.Context;
import android.widget.ImageView;

/**
 * What the app gives the ad layer for COS entries: image loading and the data of its COS reports.
 */
public interface FineAdCosHelper {

    String getUserAgent(Context context);

    String getHeadInfo(Context context);

    String baseUrl();

    void loadImage(ImageView view, String imgUrl);

    String getUuid(Context context);
}
