/*
 * Like FineFloatButton, it adds no code to FineIcon. Both constructors only pass through.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * the large COS card: a FineIcon (the COS entry of its COS id, gone when there is none).
 */
public class FineLargeCard extends FineIcon {

    public FineLargeCard(Context context) {
        super(context);
    }

    public FineLargeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
