/*
 * Starts and ends the main screen for tests. prepare resets ARouter and the home receiver and
 * makes the status folder; start builds MainActivity through its lifecycle and runs what it posts;
 * end tears the screen down and deletes the folder. end accepts null, so tests that never started
 * the screen can still call it.
 */
package top.statussaver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import top.statussaver.base.activity.main.HomeReceiverUtil;
import top.statussaver.status.ui.main.MainActivity;
import top.statussaver.status.util.StatusConstants;

/** Test helper: the main screen ("/status/main") as the splash starts it, on this test's app. */
public final class MainScreen {
    public static final File STATUSES = new File(StatusConstants.WHATSAPP_STATUS_PATH);

    /** ARouter's statics outlive a test's app: it is set up again on this one, and an earlier app's home receiver
     * (left by a screen a test did not end) is forgotten. WhatsApp's status folder is made. */
    public static void prepare() {
        HomeReceiverUtil.homeReceiver = null;
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
        STATUSES.mkdirs();
    }

    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the tasks that setup posted to the main looper before the screen is handed
        // back.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Ends the screen and removes the status folder, its files and the empty folders above it. */
    public static void end(ActivityController<MainActivity> main) {
        if (main != null) main.pause().stop().destroy();
        File[] files = STATUSES.listFiles();
        for (File file : files == null ? new File[0] : files) file.delete();
        // delete fails on a folder that is not empty, so walking up to the root removes only the
        // empty folders.
        for (File dir = STATUSES; dir != null; dir = dir.getParentFile()) dir.delete();
    }
}
