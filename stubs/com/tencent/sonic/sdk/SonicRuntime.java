/*
 * Stand-in for the Sonic SDK's runtime (see SonicEngine): the app's context, which apps extend.
 */
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }
}
