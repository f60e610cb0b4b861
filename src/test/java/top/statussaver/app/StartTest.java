/*
 * Checks the app's start under Robolectric: how the application sets up routing, Firebase, ads,
 * language, user and download helpers; the splash screen's two-second hand-off to the main screen;
 * and TransferActivity's routing by a path extra. BackendServer is started once before any test,
 * ARouter is rebuilt on each test's app, and RxJava's scheduler hooks are reset after each test.
 */
package top.statussaver.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.firebase.FirebaseApp;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.tencent.sonic.sdk.SonicEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import top.statussaver.base.App;
import top.statussaver.base.advertise.ADHelper;
import top.statussaver.base.lang.MultiLanguageUtil;
import top.statussaver.base.social.SocialManager;
import top.statussaver.common.utils.SystemUtil;
import top.statussaver.server.BackendServer;
import top.statussaver.status.ui.main.MainActivity;
import top.statussaver.status.ui.saver.SavedStatusActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ARouter's statics outlive each test's app, so it is destroyed and set up again on this
        // one.
        ARouter.getInstance().destroy();
        ARouter.init(app);
    }

    @After
    public void tearDown() {
        // Without the reset, the test scheduler installed by the splash test would remain in place
        // for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void applicationStartsWhole() {
        assertSame(app, App.getInstance());
        Postcard main = ARouter.getInstance().build("/status/main");
        // completion looks the path up in ARouter's route table and fills in the destination
        // class.
        LogisticsCenter.completion(main);
        assertEquals(MainActivity.class, main.getDestination());
        assertTrue(FirebaseApp.getApps(app).size() > 0);
        assertTrue(SonicEngine.isGetInstanceAllowed());
        assertTrue(ADHelper.dataConfigured);
        assertNotNull(MultiLanguageUtil.getInstance());
        assertNotNull(SocialManager.getInstance().getUserInfo());
        assertSame(app, FileDownloadHelper.getAppContext());
        assertTrue(SystemUtil.Companion.getHeadInfo().length() > 0);
    }

    @Test
    public void splashOpensTheMainScreenAfterTwoSeconds() {
        TestScheduler clock = new TestScheduler();
        // Computation work, such as the splash timer, then runs only when clock is advanced, while
        // io work runs at once on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.fragment_container));

        // At 1999 ms nothing has started; one more millisecond reaches 2000 ms and the main screen
        // starts.
        clock.advanceTimeBy(1999, TimeUnit.MILLISECONDS);
        // Idling runs the work handed to the main looper.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The splash closes itself once it has started the next screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void transferActivityRoutesToItsPathWithTheExtras() {
        // path names the route to open, and extra_status_tag must arrive unchanged on the started
        // screen.
        Intent toSaved = new Intent(app, TransferActivity.class).putExtra("path", "/status/saved").putExtra("extra_status_tag", 1);
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, toSaved).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SavedStatusActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("extra_status_tag", 0));
        assertTrue(transfer.isFinishing());

        // With no path extra, the screen falls back to the main screen.
        Robolectric.buildActivity(TransferActivity.class, new Intent(app, TransferActivity.class)).setup();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
