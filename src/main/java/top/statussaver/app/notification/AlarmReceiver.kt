/*
 * Broadcast receiver that posts one of three greeting notifications, using texts read from shared
 * preferences and built-in fallbacks when none are stored. Scheduled alarms deliver an int extra
 * of 1, 2 or 3 that picks the greeting directly. Broadcasts without that extra, such as those sent
 * by the periodic job, instead check whether the current time lies within 15 minutes of 8:30,
 * 13:30 or 22:30. Every notification opens the app's main status screen, tagged as entered from a
 * notification.
 */
package top.statussaver.app.notification

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import top.statussaver.app.R
import top.statussaver.common.base.NotificationBean
import top.statussaver.common.utils.Constants
import top.statussaver.common.utils.LogUtil
import top.statussaver.common.utils.NotificationUtil
import top.statussaver.common.utils.SpUtil
import top.statussaver.status.util.SpConstants
import java.util.Calendar
import java.util.Date

class AlarmReceiver : BroadcastReceiver() {


    /**
     * Returns today's local midnight in milliseconds: the hour, minute and second fields are
     * zeroed and the integer division drops the leftover milliseconds, so 14:05:07.123 gives
     * 00:00:00.000.
     */
    fun getStartOfDay(): Long {
        val pendingTime = Date()
        val startCalendar = Calendar.getInstance()
        startCalendar.time = pendingTime
        startCalendar.set(Calendar.HOUR_OF_DAY, 0)
        startCalendar.set(Calendar.MINUTE, 0)
        startCalendar.set(Calendar.SECOND, 0)
        return startCalendar.timeInMillis / 1000 * 1000
    }

    fun showMorningNotification(context: Context) {
        var title = SpUtil.getStringValue(context, SpConstants.SP_NAME_STATUS,
                SpConstants.SP_KEY_MORNING_NOTIFICATION_TITLE, "")
        // TextUtils.isEmpty treats null like an empty string, so after this check title cannot be
        // null and the later !! does not throw.
        if (TextUtils.isEmpty(title)) {
            title = "Good Morning, Injoyer"
        }
        var summary = SpUtil.getStringValue(context, SpConstants.SP_NAME_STATUS,
                SpConstants.SP_KEY_MORNING_NOTIFICATION_SUMMARY, "")
        if (TextUtils.isEmpty(summary)) {
            summary = "\uD83D\uDE02Watch funny videos, happy all day"
        }
        showNotification(context, title!!, summary!!)
    }

    fun showNightNotification(context: Context) {
        var title = SpUtil.getStringValue(context, SpConstants.SP_NAME_STATUS,
                SpConstants.SP_KEY_NIGHT_NOTIFICATION_TITLE, "")
        if (TextUtils.isEmpty(title)) {
            title = "Good Evening, Injoyer?"
        }
        var summary = SpUtil.getStringValue(context, SpConstants.SP_NAME_STATUS,
                SpConstants.SP_KEY_NIGHT_NOTIFICATION_SUMMARY, "")
        if (TextUtils.isEmpty(summary)) {
            summary = "\uD83D\uDE18Watch love videos, have a sweet dream"
        }
        showNotification(context, title!!, summary!!)
    }

    fun showNoonNotification(context: Context) {
        var title = SpUtil.getStringValue(context, SpConstants.SP_NAME_STATUS,
                SpConstants.SP_KEY_NOON_NOTIFICATION_TITLE, "")
        if (TextUtils.isEmpty(title)) {
            title = "Are you bored, Injoyer?"
        }
        var summary = SpUtil.getStringValue(context, SpConstants.SP_NAME_STATUS,
                SpConstants.SP_KEY_NOON_NOTIFICATION_SUMMARY, "")
        if (TextUtils.isEmpty(summary)) {
            summary = "\uD83D\uDE02Watch lol videos, have a nice day"
        }
        showNotification(context, title!!, summary!!)
    }

    fun showNotification(context: Context,
                         title: String,
                         summary: String) {
        // Every greeting uses message id 1 and the launcher icon as both the small and the large
        // icon.
        val notificationBean = NotificationBean.Builder()
                .setTitle(title)
                .setSummary(summary)
                .setBigIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setSmallIconId(R.mipmap.ic_launcher)
                .setDisplayTime(System.currentTimeMillis())
                .setMsgId(1)
                .build()
        val intent = Intent()
        // The implicit action is limited to this app's own package, so only an activity in this
        // app that declares it can be started.
        intent.action = "android.intent.action.STATUS_MAIN"
        intent.setPackage(context.packageName)
        intent.putExtra(
                Constants.EXTRA_ENTER_MODE,
                Constants.EXTRA_ENTER_MODE_NOTIFICATION)
        // Request code 1 with FLAG_UPDATE_CURRENT means repeated notifications reuse one
        // PendingIntent and refresh its extras; FLAG_IMMUTABLE stops holders of it from altering
        // the intent.
        val pendingIntent = PendingIntent.getActivity(
                context,
                1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        NotificationUtil.sendNotification(context, pendingIntent, notificationBean)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (LogUtil.DEBUG) {
            Log.d(LogUtil.TAG, "onReceive : ${intent.getIntExtra(Constants.EXTRA_PARAM_1, -1)}")
        }
        // A missing extra reads as -1 and goes to the time-of-day branch.
        when (intent.getIntExtra(Constants.EXTRA_PARAM_1, -1)) {
            1 ->
                showMorningNotification(context)
            2 -> showNoonNotification(context)
            3 -> showNightNotification(context)
            else -> {
                // 根据当前时间判断：8:30、13:30、22:30 前后 15 分钟内
                var weight = (System.currentTimeMillis() - getStartOfDay())
                // weight is milliseconds since midnight; the offsets are 8:30, 13:30 and 22:30 and
                // the margin is 15 minutes. At 13:40 weight is 49,200,000, which is 600,000 from
                // the noon offset, so the noon greeting shows; at 11:00 no branch matches and
                // nothing is posted.
                if (Math.abs(weight - 30600000L) < 900000L) {
                    showMorningNotification(context)
                } else if (Math.abs(weight - 48600000L) < 900000L) {
                    showNoonNotification(context)
                } else if (Math.abs(weight - 81000000L) < 900000L) {
                    showNightNotification(context)
                }
            }
        }
    }
}
