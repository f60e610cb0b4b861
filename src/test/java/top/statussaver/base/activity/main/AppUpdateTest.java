package top.statussaver.base.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import top.statussaver.LocalHttp;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.activity.update.AppUpdateDialog;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
// the base framework's Application (App), which the app-level start extends
@Config(application = App.class)
public class AppUpdateTest {
    private final LocalHttp files = new LocalHttp();
    private BackendServer server;
    private Application app;
    private Activity activity;

    public AppUpdateTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        LocalHttp.forgetFileProviderRoots();
        // the app made its server client at start, before this test's server was up
        AppInstall.instance = null;
        activity = Robolectric.setupActivity(Activity.class);
        // the APK download task runs at once on the calling thread; its result still comes back on the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        files.close();
    }

    /** The server's version info as AppInstall fetches and keeps it, then the update check BaseMainActivity runs. */
    private void checkWith(String versionInfo) throws Exception {
        server.setCheckItems("{\"showEarn\":true,\"appVersionInfo\":" + versionInfo + "}");
        AppInstall install = AppInstall.getIns(app);
        install.saveCheckItems(app, null);
        install.loadCheckItems(app);
        LocalHttp.await(() -> install.getAppVersionInfo() != null);
        new AppUpdate(activity).checkAppUpdate();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerPlayVersionShowsTheDialogWhoseButtonOpensTheStore() throws Exception {
        checkWith("{\"versionCode\":108,\"versionDescription\":\"Faster saving\",\"minAvailableVersion\":100,"
                + "\"showUpdateWindow\":true,\"gpUpgrade\":true,\"size\":0}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog && dialog.isShowing());
        assertEquals("Faster saving", text(dialog, R.id.dialog_detail));
        assertEquals(app.getString(R.string.setting_update_btn_ok), text(dialog, R.id.dialog_btn_positive));

        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newerApkIsDownloadedAndTheDialogInstallsIt() throws Exception {
        files.files.put("/app-release/statussaver-108.apk", new byte[30000]);
        checkWith("{\"versionCode\":108,\"minAvailableVersion\":100,\"showUpdateWindow\":true,\"gpUpgrade\":false,"
                + "\"size\":30000,\"downloadUrl\":\"" + files.url("/app-release/statussaver-108.apk") + "\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_update_new_version), text(dialog, R.id.dialog_btn_positive));

        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
    }

    @Test
    public void sameVersionOrAFailedApkDownloadShowsNothing() throws Exception {
        checkWith("{\"versionCode\":107,\"minAvailableVersion\":100,\"showUpdateWindow\":true,\"gpUpgrade\":true,\"size\":0}");
        checkWith("{\"versionCode\":108,\"minAvailableVersion\":100,\"showUpdateWindow\":true,\"gpUpgrade\":false,"
                + "\"size\":30000,\"downloadUrl\":\"" + files.url("/app-release/missing.apk") + "\"}");
        shadowOf(getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(App.getInstance().getLocalApkPath());
    }
}
