/*
 * Only forwards the context to SonicRuntime. This class overrides no runtime hooks.
 */
package top.statussaver.base.activity.h5;

import android.content.Context;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * The app's Sonic runtime, created once with the application context in App.onCreate.
 */
public class SonicRuntimeImpl extends SonicRuntime {

    public SonicRuntimeImpl(Context context) {
        super(context);
    }
}
