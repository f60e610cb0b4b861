/*
 * Receives Firebase Cloud Messaging callbacks. A new token is always forwarded to the server. A
 * data message is read field by field into an NFMessage, its tap intent is built from the action
 * field, and it is handed to the notification pipeline in FCMMessageTool.
 */
package top.statussaver.base.firebase;

import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.socks.library.KLog;

import java.util.Map;

public class StatusSaverFirebaseMessagingService extends FirebaseMessagingService {

    public StatusSaverFirebaseMessagingService() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // retry is true, so the token is sent even if it was sent within the last week.
        FCMMessageTool.sendPushRegistrationToServer(this, token, true);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        KLog.d("StatusSaverFirebaseMessagingService From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Messages with no data payload are ignored here.
            KLog.d("FCMMessageTool data payload: " + remoteMessage.getData());
            logTaskDone();
            sendNotificationMsg(remoteMessage.getData());
        }
    }

    public final void logTaskDone() {
        KLog.d("Short lived task is done.");
    }

    public void sendNotificationMsg(Map<String, String> data) {
        KLog.e("sendNotificationMsg " + data);
        String msgId = data.get("msgId");
        String msgType = data.get("msgType");
        String title = data.get("title");
        String summary = data.get("summary");
        String action = data.get("action");
        String icon = data.get("icon");

        // msgId and msgType are required. Both must be decimal numbers, because Long.valueOf and
        // Integer.valueOf throw on any other text. Title, summary, action and icon may be missing.
        if(TextUtils.isEmpty(msgId) || TextUtils.isEmpty(msgType)) {
            KLog.e("bad message Id or message type!");
            return ;
        }

        long fcmId = Long.valueOf(msgId);
        int type = Integer.valueOf(msgType);
        KLog.e("action:" + action);
        // A missing or unparsable action still yields the app's default intent.
        Intent intent = FCMMessageTool.createIntent(action, fcmId);

        FCMMessageTool.sendAppNotificationMessage(this, new NFMessage(fcmId, type, intent, title, summary, icon));
    }
}
