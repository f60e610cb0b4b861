/*
 * A plain FrameLayout with the two usual view constructors, so it can be built in code or inflated
 * from XML. It adds no behaviour of its own.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame a network's banner ad is put in (FineAdManager.loadBannerAd).
 */
public class FineAdBanner extends FrameLayout {

    public FineAdBanner(Context context) {
        super(context);
    }

    public FineAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
