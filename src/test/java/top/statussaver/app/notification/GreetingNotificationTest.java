/*
 * Checks the daily greeting notifications: the alarms and the periodic job that the main screen's
 * start sets up, the notification AlarmReceiver posts for each slot, and the broadcast that picks
 * a slot from the local time. The server's greetings for slots 1 and 3 are set once for the class,
 * and setUp waits until the app has stored the night summary it fetched. Tests move "now" by
 * changing the default time zone instead of the clock, and restoreZone puts the zone back after
 * each test.
 */
package top.statussaver.app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import top.statussaver.LocalHttp;
import top.statussaver.MainScreen;
import top.statussaver.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GreetingNotificationTest {
    private static final long DAY = 86_400_000L, MINUTE = 60_000L;
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    private NotificationManager notifications;

    /** The greeting config the app fetches as it starts: morning and night, no noon. */
    @BeforeClass
    public static void serveGreetings() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        server.addGreeting(1, "Morning from the server", "Morning videos");
        server.addGreeting(3, "Night from the server", "Night videos");
    }

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The night summary key appears once the greeting fetch made at app start has been saved.
        LocalHttp.await(() -> app.getSharedPreferences("sp_name_status", Context.MODE_PRIVATE).contains("sp_night_notification_summary"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Makes the local clock read hours:minutes now, by picking the time zone. */
    private static void setLocalTime(int hours, int minutes) {
        // Takes the target minute of the day minus the current UTC time of day, wrapped into 0 to
        // one day; for example, a target of 10:00 at 03:00 UTC gives 7 h.
        long offset = Math.floorMod(hours * 60 * MINUTE + minutes * MINUTE - System.currentTimeMillis() % DAY, DAY);
        // Rounding keeps the offset in whole minutes and the local time within 30 s of the target.
        offset = Math.round(offset / (double) MINUTE) * MINUTE;
        // Offsets over half a day become negative: a target of 10:00 at 14:00 UTC gives 20 h,
        // which becomes -4 h.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) ((offset > DAY / 2 ? offset - DAY : offset) / 1000))));
    }

    private static long localMidnight(long now) {
        // now plus the zone offset is the local time, and its remainder by a day is the time since
        // local midnight, which is then subtracted. At +7 h and 03:00 UTC that remainder is 10 h,
        // giving 17:00 UTC the day before.
        return now - Math.floorMod(now + TimeZone.getDefault().getOffset(now), DAY);
    }

    @Test
    public void theMainScreensStartSetsTheThreeDailyAlarmsAndThePeriodicJob() {
        setLocalTime(10, 0);
        long midnight = localMidnight(System.currentTimeMillis());
        MainScreen.prepare();
        MainScreen.end(MainScreen.start());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationHandlerService.class.getName(), started.getComponent().getClassName());
        // The main screen only asked for the service to start, so the test runs it here by hand.
        Robolectric.buildService(NotificationHandlerService.class, started).create().startCommand(0, 1);

        List<ScheduledAlarm> alarms = new ArrayList<>(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
        Collections.sort(alarms);
        // At 10:00 local, 13:30 (810 min) and 22:30 (1350 min) are still ahead today, while 08:30
        // (510 min) has passed and moves to tomorrow. In trigger order the slots therefore read 2,
        // 3, 1.
        long[] expected = {midnight + 810 * MINUTE, midnight + 1350 * MINUTE, midnight + DAY + 510 * MINUTE};
        int[] slots = {2, 3, 1};
        assertEquals(3, alarms.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], alarms.get(i).getTriggerAtMs());
            assertEquals(DAY, alarms.get(i).getIntervalMs());
            assertEquals(slots[i], shadowOf(alarms.get(i).operation).getSavedIntent().getIntExtra("extra_param_1", 0));
        }
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(NotificationService.class.getName(), job.getService().getClassName());
        assertEquals(30 * MINUTE, job.getIntervalMillis());
    }

    private Notification receive(Intent intent) {
        // Cleared first so that getNotification(1) is null unless this broadcast posted one.
        notifications.cancelAll();
        app.sendBroadcast(intent);
        // Idling runs the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(1);
    }

    private Notification alarm(int slot) {
        return receive(new Intent(app, AlarmReceiver.class).putExtra("extra_param_1", slot));
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void eachAlarmPostsItsSlotsFetchedGreetingThatOpensTheMainScreen() {
        Notification morning = alarm(1);
        assertEquals("Morning from the server", title(morning));
        assertEquals("Morning videos", text(morning));
        Intent tap = shadowOf(morning.contentIntent).getSavedIntent();
        assertEquals("top.statussaver.status.ui.main.MainActivity", app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // kept to this app, and no other app may change it
        assertEquals(app.getPackageName(), tap.getPackage());
        // Only the immutable bit is compared, whatever other flags are set.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(morning.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        assertEquals(1, tap.getIntExtra("extra_enter_mode", 0));

        Notification noon = alarm(2);
        // Slot 2 has no greeting on the server, so the app's own text is used.
        assertEquals("Are you bored, Injoyer?", title(noon));
        assertEquals("\uD83D\uDE02Watch lol videos, have a nice day", text(noon));

        assertEquals("Night from the server", title(alarm(3)));
    }

    @Test
    public void theJobsBroadcastPostsTheGreetingOfASlotWithinFifteenMinutes() {
        setLocalTime(8, 20);
        Robolectric.buildService(NotificationService.class).create().get().onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning from the server", title(shadowOf(notifications).getNotification(1)));

        // With no slot extra, the receiver picks the slot from the local time. The slots sit at
        // 08:30, 13:30 and 22:30, so 08:20, 13:44 and 22:31 fall within 15 minutes of one, while
        // 13:50 and 03:00 do not and post nothing.
        Intent slotless = new Intent(app, AlarmReceiver.class);
        setLocalTime(13, 44);
        assertEquals("Are you bored, Injoyer?", title(receive(slotless)));
        setLocalTime(22, 31);
        assertEquals("Night from the server", title(receive(slotless)));
        setLocalTime(13, 50);
        assertNull(receive(slotless));
        setLocalTime(3, 0);
        assertNull(receive(slotless));
    }
}
