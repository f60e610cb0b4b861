/*
 * Builds and shows one high-priority, auto-cancelling notification from a NotificationBean and a
 * tap PendingIntent. sendNotification fills a NotificationCompat builder and, on Android 8.0+,
 * switches it to channel "1000" and registers that channel. It then builds the notification and
 * calls hideRightIcon before posting it under the bean's msgId.
 */
package top.statussaver.common.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.view.View
import androidx.core.app.NotificationCompat
import top.statussaver.common.base.NotificationBean

class NotificationUtil {
    companion object {
        const val CHANNEL_STATUS_NOTIFICATION = "injoy_status_notification"
        const val CHANNEL_NAME = "Injoy_Status"
        /**
         * Looks up the framework's "right_icon" view id by name in the android package; a result
         * of 0 means no such id, so nothing is hidden. The ?. calls skip any content, heads-up or
         * big view the notification lacks.
         */
        fun hideRightIcon(context: Context, notification: Notification) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val rightIconId = context.resources.getIdentifier("right_icon", "id", android.R::class.java.getPackage()?.name)
                if (rightIconId != 0) {
                    notification.contentView?.setViewVisibility(rightIconId, View.INVISIBLE)
                    notification.headsUpContentView?.setViewVisibility(rightIconId, View.INVISIBLE)
                    notification.bigContentView?.setViewVisibility(rightIconId, View.INVISIBLE)
                }
            }
        }


        fun sendNotification(context: Context, pendingIntent: PendingIntent, notificationBean: NotificationBean) {
            val mBuilder = NotificationCompat.Builder(context, CHANNEL_STATUS_NOTIFICATION)
                .setLargeIcon(notificationBean.bigIcon)
                .setSmallIcon(notificationBean.smalIconId)
                .setTicker(notificationBean.title)
                .setContentTitle(notificationBean.title)
                .setContentText(notificationBean.content)
                .setWhen(notificationBean.showTime)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)

            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // On API 26+ a channel must exist before notify. The builder's
            // CHANNEL_STATUS_NOTIFICATION id is replaced here, so channel "1000", named
            // CHANNEL_NAME, is the one used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //Android 8.0
                mBuilder.setChannelId("1000")
                val channel = NotificationChannel("1000", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
                mNotificationManager.createNotificationChannel(channel)
            }

            val mNotification = mBuilder.build()
            hideRightIcon(context, mNotification)
            // Posting again with the same msgId replaces the earlier notification instead of
            // adding another.
            mNotificationManager.notify(notificationBean.msgId, mNotification)
        }
    }
}
