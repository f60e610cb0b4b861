package com.mintegral.msdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Mintegral's AdChoices badge (the SDK is not served): an empty image view. No
 * Mintegral ad is ever loaded here.
 */
public class MTGAdChoice extends ImageView {

    public MTGAdChoice(Context context) {
        super(context);
    }

    public MTGAdChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
