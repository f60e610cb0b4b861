package com.mintegral.msdk.nativex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Mintegral's media view (the SDK is not served): an empty frame where the ad's
 * image or video would go. No Mintegral ad is ever loaded here.
 */
public class MTGMediaView extends FrameLayout {

    public MTGMediaView(Context context) {
        super(context);
    }

    public MTGMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
