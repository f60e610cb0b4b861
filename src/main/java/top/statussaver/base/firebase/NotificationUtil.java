/*
 * Builds and posts system notifications, either from an NFMessage or from plain title and text.
 * Each variant uses its own layout and, on Android O and later, its own channel id, which is
 * registered again on every post. Each notification is posted under the message id, so a later
 * message with the same id replaces the earlier one. Tapping opens the message intent through an
 * immutable PendingIntent.
 */
package top.statussaver.base.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.socks.library.KLog;

import top.statussaver.base.R;

public class NotificationUtil {
    public static final String CHANNEL_NAME = "StatusSaver";
    public static final String CHANNEL_NAME_COIN = "StatusSaver Coin";
    public static final String PUSH_NOTIFICATION_CHANNEL = "push";

    /**
     * The msgId request code keeps PendingIntents for different messages apart.
     * FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so a repeated id opens
     * the newest intent. FLAG_IMMUTABLE satisfies the mutability flag that Android 12 and later
     * require.
     */
    public static PendingIntent createPendingIntent(Context context, Intent intent, int msgId, long fcmId) {
        return PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Finds the platform's "right_icon" view id by name and hides it in each RemoteViews the
     * notification carries, so the large icon does not also appear on the right. Any of the three
     * views may be null, so each one is checked.
     */
    public static void hideRightIcon(Context context, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android L and above
            int titleId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            // getIdentifier returns 0 when the platform has no such id, and in that case nothing
            // is changed.
            if (titleId != 0) {
                if(notification.contentView != null) {
                    notification.contentView.setViewVisibility(titleId, View.INVISIBLE);
                }
                if(notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(titleId, View.INVISIBLE);
                }
                if(notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(titleId, View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Compares only the night bits of uiMode, so the other UI mode flags do not affect the result.
     */
    public static boolean isNightMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void sendNotification(Context context, String title, String msg, PendingIntent pendingIntent, int msgId, int smallIcon) {
        // This variant uses the app's launcher icon as the large icon. The overload below takes
        // the caller's bitmap instead.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
        NotificationChannel stepChannel;
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, PUSH_NOTIFICATION_CHANNEL)
                .setLargeIcon(icon)
                .setSmallIcon(smallIcon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);

        KLog.d("sendNotification msgId:" + msgId);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On O and later the builder's channel is changed to "1000", and that channel is created
        // with high importance so the notification can pop up. Earlier versions rely on
        // PRIORITY_MAX instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stepChannel = new NotificationChannel("1000", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId("1000");
            notificationManager.createNotificationChannel(stepChannel);
        }
        Notification notification = builder.build();
        // The right icon is hidden after build(), because the views only exist on the built
        // Notification.
        hideRightIcon(context, notification);
        notificationManager.notify(msgId, notification);
    }

    public static void sendNotification(Context context, String title, String msg, PendingIntent pendingIntent, int msgId, Bitmap icon, int smallIcon) {
        NotificationChannel stepChannel;
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, PUSH_NOTIFICATION_CHANNEL)
                .setLargeIcon(icon)
                .setSmallIcon(smallIcon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);

        KLog.d("sendNotification msgId:" + msgId);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stepChannel = new NotificationChannel("1000", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId("1000");
            notificationManager.createNotificationChannel(stepChannel);
        }
        Notification notification = builder.build();
        hideRightIcon(context, notification);
        notificationManager.notify(msgId, notification);
    }

    public static void showBigImageNotification(Context context, NFMessage message) {
        // Custom layout with an optional image and black title and summary text. Without an image,
        // the layout's own image view content is left as it is.
        RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.msg_custom);
        KLog.d("showBigImageNotification bitmap:" + message.getImage());
        if(message.getImage() != null) {
            bigViews.setImageViewBitmap(R.id.rectangle_icon, message.getImage());
        }
        bigViews.setTextViewText(R.id.tv_custom_title, message.getTitle());
        bigViews.setTextColor(R.id.tv_custom_title, Color.BLACK);
        bigViews.setTextViewText(R.id.tv_custom_content, message.getSummary());
        bigViews.setTextColor(R.id.tv_custom_content, Color.BLACK);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, PUSH_NOTIFICATION_CHANNEL)
                .setContent(bigViews)
                .setContentIntent(createPendingIntent(context, message.getIntent(), message.getId(), message.getFcmId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(message.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(message.getSmallIcon());
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each custom layout has its own channel id: "1004" here, "1003" for icon-text, "1001" for
        // the standard template and "1005" for the report layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel imageChannel = new NotificationChannel("1004", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mBuilder.setChannelId("1004");
            mNotifyManager.createNotificationChannel(imageChannel);
        }
        Notification notification = mBuilder.build();
        KLog.d("showBigImageNotification notification:");
        mNotifyManager.notify(message.getId(), notification);
    }

    public static void showIconTextNotification(Context context, NFMessage message) {
        RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.msg_default);
        KLog.d("showBigImageNotification bitmap:" + message.getImage());
        // An empty summary hides its view, so the layout shows only the title.
        if(TextUtils.isEmpty(message.getSummary())) {
            bigViews.setViewVisibility(R.id.custom_summary, View.GONE);
        } else {
            bigViews.setTextViewText(R.id.custom_summary, message.getSummary());
        }
        bigViews.setTextViewText(R.id.custom_title, message.getTitle());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, PUSH_NOTIFICATION_CHANNEL)
                .setContent(bigViews)
                .setContentIntent(createPendingIntent(context, message.getIntent(), message.getId(), message.getFcmId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(message.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(message.getSmallIcon());
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel imageChannel = new NotificationChannel("1003", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mBuilder.setChannelId("1003");
            mNotifyManager.createNotificationChannel(imageChannel);
        }
        Notification notification = mBuilder.build();
        mNotifyManager.notify(message.getId(), notification);
    }

    /**
     * Standard template that uses the message's bitmap as the large icon. A null image simply
     * shows no large icon.
     */
    public static void showNotification(Context context, NFMessage message) {
        KLog.d("showImageTextNotification");
        NotificationChannel imageTextChannel;
        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, PUSH_NOTIFICATION_CHANNEL)
                .setLargeIcon(message.getImage())
                .setSmallIcon(message.getSmallIcon())
                .setTicker(message.getTitle())
                .setContentTitle(message.getTitle())
                .setContentText(message.getSummary())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(createPendingIntent(context, message.getIntent(), message.getId(), message.getFcmId()));
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            imageTextChannel = new NotificationChannel("1001", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId("1001");
            notificationManager.createNotificationChannel(imageTextChannel);
        }
        Notification notification = builder.build();
        hideRightIcon(context, notification);
        notificationManager.notify(message.getId(), notification);
    }

    public static void showReportNotification(Context context, NFMessage message) {
        // The summary goes into the coins text view. Only the expanded view is custom, so the
        // collapsed notification uses the standard title set below.
        RemoteViews bigViews = new RemoteViews(context.getPackageName(), R.layout.msg_report);
        KLog.d("showBigImageNotification bitmap:" + message.getImage());
        bigViews.setTextViewText(R.id.custom_coins, message.getSummary());
        bigViews.setTextViewText(R.id.custom_title, message.getTitle());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, PUSH_NOTIFICATION_CHANNEL)
                .setCustomBigContentView(bigViews)
                .setContentTitle(message.getTitle())
                .setContentIntent(createPendingIntent(context, message.getIntent(), message.getId(), message.getFcmId()))
                .setWhen(System.currentTimeMillis())
                .setTicker(message.getTitle())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(message.getSmallIcon());
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel imageChannel = new NotificationChannel("1005", CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mBuilder.setChannelId("1005");
            mNotifyManager.createNotificationChannel(imageChannel);
        }
        Notification notification = mBuilder.build();
        KLog.d("showBigImageNotification notification:");
        mNotifyManager.notify(message.getId(), notification);
    }

    public static void showCoinNotification(Context context, int coins) {
    }
}
