/*
 * initialize skips the SDK call once Audience Network reports itself initialized, so repeat calls
 * do nothing. The result reaches only the log, through a new listener instance.
 */
package top.statussaver.base.advertise;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.socks.library.KLog;

/**
 * Starts Facebook's Audience Network once, at app start, before any of its ads is asked for.
 */
public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        // Success and failure both end here. The message is logged at info level and nothing else
        // reacts.
        KLog.i("AudienceNetwork initialized: " + result.getMessage());
    }
}
