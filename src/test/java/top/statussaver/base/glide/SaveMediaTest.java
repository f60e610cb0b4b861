/*
 * Exercises ImageLoadUtil.saveMediaWithProgressDialog against a local HTTP server. The call shows
 * a RoundProgress dialog, downloads the url into the app directory and then calls one of two
 * callbacks, the saved File or a Throwable, captured here in AtomicReferences. The tests cover a
 * completed save, a missing path, and a back press that lands while the server holds its response
 * on a gate. tearDown closes the server and resets Glide and RxJava's plugins, so nothing set in
 * one test carries into the next.
 */
package top.statussaver.base.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;
import top.statussaver.LocalHttp;
import top.statussaver.base.App;
import top.statussaver.base.utils.SystemUtils;

@RunWith(RobolectricTestRunner.class)
public class SaveMediaTest {
    private final LocalHttp server = new LocalHttp();
    /**
     * The callbacks run off the test thread, so results are kept in AtomicReferences that
     * LocalHttp.await polls.
     */
    private final AtomicReference<File> saved = new AtomicReference<>();
    private final AtomicReference<Throwable> failed = new AtomicReference<>();

    public SaveMediaTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.close();
        Glide.tearDown();
        RxJavaPlugins.reset();
    }

    private RoundProgress save(Activity activity, String path) {
        // The dialog must already be showing when the call returns, before any result; it is cast
        // to RoundProgress to read its progress.
        ImageLoadUtil.saveMediaWithProgressDialog(activity, server.url(path), "saving", saved::set, failed::set);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (RoundProgress) dialog;
    }

    @Test
    public void mediaUrlIsSavedToAFileBehindTheProgressDialog() throws Exception {
        byte[] video = new byte[300000];
        // Seed 7 gives the same 300000 bytes every run, and non-zero content makes the
        // byte-for-byte comparison meaningful.
        new Random(7).nextBytes(video);
        server.files.put("/statuses/clip.mp4", video);
        Activity activity = Robolectric.setupActivity(Activity.class);

        RoundProgress dialog = save(activity, "/statuses/clip.mp4");
        LocalHttp.await(() -> saved.get() != null);

        // The file is named after the url's last segment, clip.mp4, in SystemUtils.getAppDir.
        assertEquals(new File(SystemUtils.getAppDir(activity), "clip.mp4"), saved.get());
        assertArrayEquals(video, Files.readAllBytes(saved.get().toPath()));
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedDownloadEndsTheDialogWithTheError() throws Exception {
        // Nothing was put at /statuses/gone.mp4, so the failure callback runs instead of the save.
        RoundProgress dialog = save(Robolectric.setupActivity(Activity.class), "/statuses/gone.mp4");
        LocalHttp.await(() -> failed.get() != null);

        assertNull(saved.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTheDialogStopsTheSave() throws Exception {
        List<Throwable> undelivered = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        server.files.put("/statuses/clip.mp4", new byte[1000]);
        // The server holds its response on this latch, so the back press lands while the download
        // is still open.
        server.gate = new CountDownLatch(1);
        Activity activity = Robolectric.setupActivity(Activity.class);

        RoundProgress dialog = save(activity, "/statuses/clip.mp4");
        dialog.onBackPressed();
        // Released only after the cancel, letting any late response reach the stopped save.
        server.gate.countDown();
        long end = System.currentTimeMillis() + 1000;
        // No event signals that nothing happened, so the test waits a fixed second for stray
        // callbacks, files or errors.
        LocalHttp.await(() -> System.currentTimeMillis() > end);

        assertFalse(dialog.isShowing());
        assertNull(saved.get());
        assertNull(failed.get());
        assertFalse(new File(SystemUtils.getAppDir(activity), "clip.mp4").exists());
        // A stopped save must not leave an undeliverable RxJava error; the list itself is the
        // failure message.
        assertTrue(undelivered.toString(), undelivered.isEmpty());
    }
}
