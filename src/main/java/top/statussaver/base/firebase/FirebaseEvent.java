/*
 * Logs a Firebase Analytics event made from the caller's bundle plus a user id, the version name
 * and the current time in milliseconds. A null context logs nothing.
 */
package top.statussaver.base.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import top.statussaver.app.BuildConfig;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.base.data.utils.HeadInfoUtils;
import top.statussaver.base.social.SocialManager;

public class FirebaseEvent {

    public static void traceEvent(Context context, String key, Bundle bundle) {
        if(context == null) {
            return;
        }

        // user_id joins the device uuid and the social openId with "___". The openId is "unknown"
        // when no user is signed in, so events from one device stay separate per account.
        String uuid = HeadInfoUtils.uuid(context);
        String openId = "unknown";
        UserInfo userInfo = SocialManager.getInstance().getUserInfo();
        if(userInfo != null && !TextUtils.isEmpty(userInfo.getOpenId())) {
            openId = userInfo.getOpenId();
        }
        Bundle bundleEvent = new Bundle();
        // The caller's keys are copied first, so the three keys added after them replace any
        // caller keys with the same names.
        if(bundle != null) {
            bundleEvent.putAll(bundle);
        }
        bundleEvent.putString("user_id", uuid + "___" + openId);
        bundleEvent.putString("version_code", BuildConfig.VERSION_NAME);
        bundleEvent.putString("time", String.valueOf(System.currentTimeMillis()));
        FirebaseAnalytics.getInstance(context).logEvent(key, bundleEvent);
    }
}
