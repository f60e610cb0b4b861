/*
 * Sets a stored flag marking the user as a UTM user when an incoming install broadcast carries a
 * non-empty referrer extra.
 */
package top.statussaver.status.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.SpUtil
import top.statussaver.status.util.SpConstants

class FirebaseInstallReferrerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LogUtil.d("FirebaseInstallReferrerReceiver ${intent.getStringExtra("referrer")}")
        // If the referrer is missing or empty, the flag stays as it was; this code never sets it
        // back to false.
        if (!TextUtils.isEmpty(intent.getStringExtra("referrer"))) {
            SpUtil.putBooleanValue(
                context,
                SpConstants.SP_NAME_STATUS,
                SpConstants.SP_KEY_IS_UTM_USER,
                true
            )
        }
    }
}
