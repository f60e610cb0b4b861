/*
 * Adds no code to FineIcon. Both constructors pass straight through, so setCosId and tap handling
 * are FineIcon's.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * the floating COS button: a FineIcon (the COS entry of its COS id, gone when there is none).
 */
public class FineFloatButton extends FineIcon {

    public FineFloatButton(Context context) {
        super(context);
    }

    public FineFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
