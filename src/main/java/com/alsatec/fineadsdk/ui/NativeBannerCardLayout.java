/*
 * The one-argument constructor chains to the two-argument one. So whichever way the view is built,
 * ADCardLayout's layouts are replaced by the small ones right after super runs.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.R;

/**
 * An ADCardLayout for native banner ads: the small ad layouts, also when built in code.
 */
public class NativeBannerCardLayout extends ADCardLayout {

    public NativeBannerCardLayout(Context context) {
        this(context, null);
    }

    public NativeBannerCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFacebookAdConfig(R.layout.fine_ad_feed_list_facebook_small, R.layout.fine_ad_feed_list_facebook_small,
                R.id.ad_choice_container_fb);
        setMintegralAdConfig(R.layout.fine_ad_feed_list_mintegral_small, R.layout.fine_ad_feed_list_mintegral_small);
        // Set directly on the fields: one layout serves both the light and dark themes, as it does
        // for the other networks here.
        inmobiLightLayout = inmobiDarkLayout = R.layout.fine_ad_feed_list_inmobi;
        setPangleAdConfig(R.layout.fine_ad_feed_list_pangle);
    }
}
