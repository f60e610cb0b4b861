/*
 * Drives DownloadHelper under Robolectric against a local HTTP server, with background downloads
 * going through FileDownloader's service and system downloads through a shadowed DownloadManager.
 * setUp binds that service in the same process and routes its messages to the app side before
 * getting a new helper. Each test's downloads then report into DownloadInfo records, whose status
 * the tests poll with LocalHttp.await.
 */
package top.statussaver.base.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import top.statussaver.LocalHttp;
import top.statussaver.base.App;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    /**
     * One server per test instance, closed in tearDown; a path never put into its files map, such
     * as /missing.zip, can't be served.
     */
    private final LocalHttp server = new LocalHttp();
    private Application app;
    private DownloadHelper helper;

    public DownloadHelperTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalHttp.forgetFileProviderRoots();
        // FileDownloader's service runs in its own process on a device; here its binder is handed over as Android would
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created and its onBind binder taken; the shadow maps the intent's
        // component to that binder, so a bindService for this intent receives it.
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), binder);
        // one JVM holds both sides: the service's messages go straight to the app side's gate
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // the helper of this test's app (the singleton outlives an earlier test's app)
        DownloadHelper.instance = null;
        // instance was just cleared, so getDownloadHelper builds a helper for this test's app,
        // after the binder and message receiver are in place.
        helper = App.getInstance().getDownloadHelper();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void fileDownloadsInTheBackgroundAndCompletes() throws Exception {
        // 20000 zero bytes, so the saved file's length must come out exactly 20000.
        server.files.put("/offer.zip", new byte[20000]);
        helper.downloadBackground(server.url("/offer.zip"), "offer.zip", false);
        // The record the helper keeps for this url; its status field is changed by the download,
        // not by this thread, hence the await below.
        DownloadInfo info = helper.findInfoByUrl(server.url("/offer.zip"));
        LocalHttp.await(() -> info.status == DownloadInfo.DOWNLOAD_STATUS_COMPLETED);

        assertEquals(20000, new File(info.getSavePath()).length());
        // hasDownloaded is true here after completion, while the next test shows it false after an
        // error.
        assertTrue(helper.hasDownloaded(server.url("/offer.zip"), "offer.zip"));
    }

    @Test
    public void failedDownloadIsMarkedAndNotDownloaded() throws Exception {
        // Nothing was put at /missing.zip, so the download ends in DOWNLOAD_STATUS_ERROR.
        helper.downloadBackground(server.url("/missing.zip"), "missing.zip", false);
        DownloadInfo info = helper.findInfoByUrl(server.url("/missing.zip"));
        LocalHttp.await(() -> info.status == DownloadInfo.DOWNLOAD_STATUS_ERROR);

        assertFalse(helper.hasDownloaded(server.url("/missing.zip"), "missing.zip"));
    }

    @Test
    public void systemApkDownloadEndsInTheInstallIntent() throws Exception {
        // downloadSystem hands the request to DownloadManager; info.downloadId is the id the
        // shadow recorded it under, used below to find it.
        helper.downloadSystem(server.url("/update.apk"), "update.apk", false);
        DownloadInfo info = helper.findInfoByUrl(server.url("/update.apk"));
        // the system's DownloadManager does the download: its file and its row, then its broadcast
        File apk = new File(app.getExternalFilesDir("apk"), "update.apk");
        // 4096 bytes are written where the helper looks for the result: the app's external "apk"
        // directory under the given name.
        Files.write(apk.toPath(), new byte[4096]);
        DownloadManager manager = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(info.downloadId));
        // The shadow's request is marked successful with the same 4096-byte size as the file just
        // written.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setTotalSize(4096);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, info.downloadId));
        // Runs the queued main-looper work so the completion receiver has handled the broadcast
        // before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The install intent views the APK through a content: uri, not a file path.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(DownloadInfo.DOWNLOAD_STATUS_COMPLETED, info.status);

        // a change seen with no system download left stops the observer and its poll
        helper.observer.onChange(false);
        // The observer is cleared asynchronously, so the test waits for it before checking that
        // the poll's scheduler has been shut down.
        LocalHttp.await(() -> helper.observer == null);
        assertTrue(helper.scheduler.isShutdown());
    }
}
