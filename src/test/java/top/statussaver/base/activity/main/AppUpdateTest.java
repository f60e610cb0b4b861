/*
 * Checks the app-update flow end to end. Each test has the local backend return check items with
 * an appVersionInfo, lets AppInstall on the main screen fetch them, and then looks at the
 * AppUpdateDialog that is shown, or finds that none is. serve is the one entry point: its first
 * call in a test starts the screen, and later calls make AppInstall fetch again. Store upgrades,
 * APK downloads from the LocalHttp file server and the no-dialog cases are checked through the
 * views and the started intents.
 */
package top.statussaver.base.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import top.statussaver.LocalHttp;
import top.statussaver.MainScreen;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.activity.update.AppUpdateDialog;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.server.BackendServer;
import top.statussaver.status.ui.main.MainActivity;

/** J14: the version info AppInstall fetches reaches the main screen (a BaseMainActivity), whose AppUpdate checks it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Serves the byte arrays put in its files map at files.url(path); a path never put there gives
     * a failed download. Closed after every test.
     */
    private final LocalHttp files = new LocalHttp();
    private BackendServer server;
    private Application app;
    private ActivityController<MainActivity> main;

    public AppUpdateTest() throws Exception {
    }

    /**
     * Starts the backend before any test's app is created; setUp calls start again for its handle
     * and resets it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        LocalHttp.forgetFileProviderRoots();
        MainScreen.prepare();
        // the install state of this test's app (the singleton outlives an earlier test's app)
        AppInstall.instance = null;
        // the APK download task runs at once on the calling thread; its result still comes back on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        MainScreen.end(main);
        files.close();
    }

    /** Serves this version info, starts the main screen or has AppInstall fetch it again (as it does once a day), and waits until the app has it. */
    private void serve(String versionInfo, int versionCode) throws Exception {
        // The version info is pasted in as raw JSON, so callers pass an object literal.
        server.setCheckItems("{\"showEarn\":true,\"appVersionInfo\":" + versionInfo + "}");
        // main is null only before the first serve of a test, and that call starts the screen,
        // whose start fetches the items. Later calls clear the saved items with null and load them
        // again, as the daily refetch does.
        if (main == null) {
            main = MainScreen.start();
        } else {
            AppInstall.getIns(app).saveCheckItems(app, null);
            AppInstall.getIns(app).loadCheckItems(app);
        }
        // Waiting for the exact versionCode, not for any info, keeps a second serve from passing
        // on the version the first one stored.
        LocalHttp.await(() -> AppInstall.getIns(app).getAppVersionInfo() != null
                && AppInstall.getIns(app).getAppVersionInfo().getLatestVersionCode() == versionCode);
        // Runs what the fetch posted to the main looper, so a dialog it opens is up before the
        // caller looks.
        shadowOf(getMainLooper()).idle();
    }

    private static AppUpdateDialog updateDialog() {
        // getShownDialogs also keeps dialogs that were later dismissed, so only one still showing
        // counts; null means no update dialog is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AppUpdateDialog && dialog.isShowing()) return (AppUpdateDialog) dialog;
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerPlayVersionShowsTheDialogWhoseButtonOpensTheStore() throws Exception {
        // 108 is above 107, the version the last test expects to show nothing. gpUpgrade true
        // takes the store route, so the button reads as an update, not an install.
        serve("{\"versionCode\":108,\"versionDescription\":\"Faster saving\",\"minAvailableVersion\":100,"
                + "\"showUpdateWindow\":true,\"gpUpgrade\":true,\"size\":0}", 108);
        Dialog dialog = updateDialog();
        assertEquals("Faster saving", text(dialog, R.id.dialog_detail));
        assertEquals(app.getString(R.string.setting_update_btn_ok), text(dialog, R.id.dialog_btn_positive));

        // The click must send the Play Store app a market URI for this package, and must dismiss
        // the dialog.
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newerApkIsDownloadedAndTheDialogInstallsIt() throws Exception {
        // 30000 zero bytes, matching the size field, are served at the downloadUrl. With gpUpgrade
        // false the dialog appears only after the file is fetched; the last test's missing file
        // shows none.
        files.files.put("/app-release/statussaver-108.apk", new byte[30000]);
        serve("{\"versionCode\":108,\"minAvailableVersion\":100,\"showUpdateWindow\":true,\"gpUpgrade\":false,"
                + "\"size\":30000,\"downloadUrl\":\"" + files.url("/app-release/statussaver-108.apk") + "\"}", 108);
        Dialog dialog = updateDialog();
        assertEquals(app.getString(R.string.setting_update_btn_install), text(dialog, R.id.dialog_btn_positive));

        // Clicking starts a VIEW intent with the APK MIME type; the content scheme shows the file
        // is handed over as a content URI.
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void sameVersionOrAFailedApkDownloadShowsNothing() throws Exception {
        // Same version code as the app: the items arrive but no dialog opens.
        serve("{\"versionCode\":107,\"minAvailableVersion\":100,\"showUpdateWindow\":true,\"gpUpgrade\":true,\"size\":0}", 107);
        assertNull(updateDialog());
        // the items fetched again name an APK that is not there
        serve("{\"versionCode\":108,\"minAvailableVersion\":100,\"showUpdateWindow\":true,\"gpUpgrade\":false,"
                + "\"size\":30000,\"downloadUrl\":\"" + files.url("/app-release/missing.apk") + "\"}", 108);
        assertNull(updateDialog());
        // The failed download records no local APK path either.
        assertNull(App.getInstance().getLocalApkPath());
    }
}
