/*
 * Feeds FCM data pushes and new tokens into StatusSaverFirebaseMessagingService under Robolectric
 * and checks what it posts and reports. A BackendServer started once for the class records the
 * reports the app sends, by kind, and is reset before each test along with a newly built service.
 * The push helper builds the bundle FCM delivers, calls onMessageReceived and waits for the
 * notification posted under msgId as its integer id. The tests then inflate its custom RemoteViews
 * to read their texts and inspect the intent saved behind contentIntent.
 */
package top.statussaver.base.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import top.statussaver.LocalHttp;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private static BackendServer server;
    private Application app;
    private NotificationManager notifications;
    private StatusSaverFirebaseMessagingService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Before
    public void setUp() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.buildService(StatusSaverFirebaseMessagingService.class).create().get();
    }

    @Test
    public void aNewTokenIsStoredAndSentToTheServer() throws InterruptedException {
        AppInstall.instance = null; // a static that outlives an earlier test's app, as ARouter's
        AppInstall.init(app);
        // The token report carries the GAID, so the test waits until AppInstall has fetched it.
        LocalHttp.await(() -> App.getInstance().getGaid() != null);
        service.onNewToken("token-1");
        // The report is sent asynchronously; with the server reset, the first fcm report is the
        // one for token-1.
        LocalHttp.await(() -> !server.reports("fcm").isEmpty());
        JsonObject sent = server.reports("fcm").get(0);
        assertEquals("token-1", sent.get("token").getAsString());
        assertEquals(App.getInstance().getGaid(), sent.get("gaid").getAsString());
        assertEquals(app.getPackageName(), sent.get("packageName").getAsString());
        SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // The update time is stored after the send, so it is awaited on its own; any value above 0
        // shows it was written.
        LocalHttp.await(() -> prefs.getLong("push_update_time", 0) > 0);
        assertEquals("token-1", prefs.getString("push_token", null));
    }

    /** A data push as FCM hands it over; returns the notification it posts under its id. */
    private Notification push(String msgId, String type, String title, String summary, String action, String icon) throws InterruptedException {
        // msgId is also the notification's id, parsed back with Integer.parseInt below, so it must
        // be numeric.
        Bundle bundle = new Bundle();
        bundle.putString("from", "100000000001");
        bundle.putString("google.message_id", "0:" + msgId);
        bundle.putString("msgId", msgId);
        bundle.putString("msgType", type);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        // action and icon are left out when null, so the service sees them absent rather than
        // empty.
        if (action != null) bundle.putString("action", action);
        if (icon != null) bundle.putString("icon", icon);
        service.onMessageReceived(new RemoteMessage(bundle));
        // Posting can happen after onMessageReceived returns, so the helper waits for the
        // notification before returning it.
        LocalHttp.await(() -> shadowOf(notifications).getNotification(Integer.parseInt(msgId)) != null);
        return shadowOf(notifications).getNotification(Integer.parseInt(msgId));
    }

    private String text(RemoteViews views, int id) {
        // Applies the RemoteViews into a throwaway FrameLayout to get real views, then reads the
        // TextView with that id.
        return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(id)).getText().toString();
    }

    @Test
    public void aTextPushShowsItsTitleAndSummaryAndOpensThePushedUrl() throws InterruptedException {
        // Type "1" lays out title and summary on contentView, and a tap opens the pushed action
        // url.
        Notification n = push("41", "1", "New lucky task", "Tap to get", "https://example.org/task?id=7", null);
        assertEquals("New lucky task", text(n.contentView, R.id.custom_title));
        assertEquals("Tap to get", text(n.contentView, R.id.custom_summary));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("https://example.org/task?id=7"), tap.getData());
        // The msgId travels as a long extra, "41" becoming 41L.
        assertEquals(41L, tap.getLongExtra("fcm_msg_id", 0));
        assertEquals(1, tap.getIntExtra("enter_mode", 0));
    }

    @Test
    public void aReportPushShowsTheCoinsAndOpensTheApp() throws InterruptedException {
        // Type "2" lays out on bigContentView, where the summary "666" is shown in the coins view.
        Notification n = push("42", "2", "App Balance", "666", null, null);
        assertEquals("App Balance", text(n.bigContentView, R.id.custom_title));
        assertEquals("666", text(n.bigContentView, R.id.custom_coins));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("top.statussaver.status.ui.main.MainActivity",
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // kept to this app, and no other app may change it
        assertEquals(app.getPackageName(), tap.getPackage());
        // The mask keeps only the immutable bit, so the result equals FLAG_IMMUTABLE only when
        // that bit is set.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        assertEquals(42L, tap.getLongExtra("fcm_msg_id", 0));

        Bundle noId = new Bundle();
        noId.putString("msgType", "2");
        // A type "2" push with no msgId posts nothing, so only push 42's notification remains and
        // the count stays 1.
        service.onMessageReceived(new RemoteMessage(noId));
        assertEquals(1, shadowOf(notifications).size());
    }

    /** An icon that fails to load: the push shows without it, and no second error escapes the load (Android ends the app on one). */
    @Test
    public void aPushWhoseIconFailsToLoadShowsWithoutIt() throws Exception {
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        // Errors RxJava can't hand to a subscriber land in this list instead of the default
        // handler, so the test can assert there were none.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        // A second LocalHttp with no files, so /gone.png fails to load; try-with-resources closes
        // it.
        try (LocalHttp icons = new LocalHttp()) {
            Notification n = push("43", "1", "New lucky task", "Tap to get", null, icons.url("/gone.png"));
            assertEquals("New lucky task", text(n.contentView, R.id.custom_title));
            Thread.sleep(500); // the load's own thread ends after the notification is posted
            assertEquals(Collections.emptyList(), undelivered);
        } finally {
            // Puts the default handler back so later tests don't collect into this list.
            RxJavaPlugins.setErrorHandler(null);
        }
    }
}
