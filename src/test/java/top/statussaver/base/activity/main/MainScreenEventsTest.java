/*
 * Starts the real main screen against the local backend for each test and checks what it does
 * beside its list: flushing cached ad events on the home key, reporting the app open at most
 * hourly, and toasting the new-user gift once. Tests drive the screen through broadcasts,
 * lifecycle calls or a direct method call, then wait on the server's recorded reports or on shown
 * toasts.
 */
package top.statussaver.base.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.content.Intent;

import com.alsatec.fineadsdk.entities.FineADInfoVo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import top.statussaver.LocalHttp;
import top.statussaver.MainScreen;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.advertise.ADHelper;
import top.statussaver.base.utils.SystemUtils;
import top.statussaver.server.BackendServer;
import top.statussaver.status.ui.main.MainActivity;

/** What the main screen (a BaseMainActivity) does around the list: home key, app-open report, new-user gift. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenEventsTest {
    private BackendServer server;
    private Application app;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        MainScreen.prepare();
        main = MainScreen.start();
    }

    @After
    public void tearDown() {
        MainScreen.end(main);
    }

    /**
     * The reason extra is what tells the home key apart from other causes such as recent apps.
     */
    private static Intent closeSystemDialogs(String reason) {
        return new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason);
    }

    @Test
    public void homeKeySendsTheCachedAdEvents() throws Exception {
        ADHelper helper = App.getInstance().getADHelper();
        helper.cachedAdEvents.add(new FineADInfoVo(3, 1, "ad-1", "com.example.ad", "Ad", "", "", "", "", "event-1", false));
        // recentapps is not the home key, so the one cached event stays.
        app.sendBroadcast(closeSystemDialogs("recentapps"));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, helper.cachedAdEvents.size());

        // The homekey reason posts the cached events and empties the cache; the post is
        // asynchronous, so the report is awaited.
        app.sendBroadcast(closeSystemDialogs("homekey"));
        LocalHttp.await(() -> !server.reports("ad_events").isEmpty());
        assertTrue(helper.cachedAdEvents.isEmpty());
        assertEquals("event-1", server.reports("ad_events").get(0).getAsJsonArray("adInfos")
                .get(0).getAsJsonObject().get("eventId").getAsString());
    }

    @Test
    public void appOpenIsReportedAtMostHourly() throws Exception {
        // the report waits for the advertising id, which the app fetches at start
        LocalHttp.await(() -> server.reports("app_open").size() == 1);
        // A pause and resume within the hour adds no second report.
        main.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, server.reports("app_open").size());

        // an hour later the screen goes off (BaseActivity's ScreenReceiver), and the next resume reports again
        SystemUtils.appEnterTime -= 3601;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        // The screen-off handler zeroes appEnterTime instead of keeping the shifted value.
        assertEquals(0, SystemUtils.appEnterTime);
        main.pause().resume();
        LocalHttp.await(() -> server.reports("app_open").size() == 2);
        // The second report carries the advertising id the app fetched at start.
        assertEquals(App.getInstance().getGaid(), server.reports("app_open").get(1).get("gaid").getAsString());
    }

    @Test
    public void newUserGiftToastsOnce() throws Exception {
        // The gift request needs a registered user; blockingFirst returns only once registration
        // has answered.
        App.getInstance().getDataStatusSaver().registerUser("google-access", app.getPackageName(), 1, "", "gaid-1", "en_US").blockingFirst();
        main.get().getNewUserGift();
        LocalHttp.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(app.getString(R.string.get_coins_finish), ShadowToast.getTextOfLatestToast());

        // taken already: the server refuses, no second toast
        main.get().getNewUserGift();
        // A refusal gives no event to await, so the test sleeps, then drains the main looper,
        // where a toast would be posted.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
