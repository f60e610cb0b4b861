package top.statussaver.status.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SpUtil

class FirebaseInstallReferrerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.d("FirebaseInstallReferrerReceiver ${intent.getStringExtra("referrer")}")
        // Only a non-empty referrer marks the user; the flag is only ever set to true here and
        // never cleared.
        if (!TextUtils.isEmpty(intent.getStringExtra("referrer"))) {
            SpUtil.putBooleanValue(
                context,
                "sp_name_status",
                "sp_name_is_utm_user",
                true
            )
        }
    }
}
