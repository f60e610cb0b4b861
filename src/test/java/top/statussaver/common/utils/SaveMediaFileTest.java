/*
 * Saves media from a local HTTP server through SystemUtil's save-with-progress-dialog path. A
 * successful download must write the exact bytes into the requested folder and stay in the video
 * cache, and a missing file must report failure. In both cases the dialog must be dismissed. The
 * saved and failed callbacks fill two atomic references that the test polls, since the download
 * finishes asynchronously. tearDown closes the server and tears Glide down.
 */
package top.statussaver.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import top.statussaver.LocalHttp;

@RunWith(RobolectricTestRunner.class)
public class SaveMediaFileTest {
    private final LocalHttp server = new LocalHttp();
    /**
     * Set by the success callback; the second save can only fail, so the value from the first save
     * is never replaced.
     */
    private final AtomicReference<File> saved = new AtomicReference<>();
    private final AtomicReference<Throwable> failed = new AtomicReference<>();

    /**
     * Declares the checked exception the server field's initializer can throw.
     */
    public SaveMediaFileTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.close();
        Glide.tearDown();
    }

    @Test
    public void mediaIsSavedBehindTheDialogAndAFailedDownloadEndsIt() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        File saveDir = new File(activity.getCacheDir(), "StatusSaver");
        // PNG bytes served under a .gif name; only the bytes are compared, never decoded.
        byte[] gif = LocalHttp.png(40, 40);
        server.files.put("/statuses/funny.gif", gif);

        SystemUtil.Companion.saveMediaFileWithProgressDialog(activity, server.url("/statuses/funny.gif"), saveDir.getPath(), "Saving", true, saved::set, failed::set);
        // Taken right after the call, so this is the dialog that the save opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        LocalHttp.await(() -> saved.get() != null);
        assertArrayEquals(gif, Files.readAllBytes(saved.get().toPath()));
        // The file lands directly in the requested folder, not in a subfolder.
        assertEquals(saveDir, saved.get().getParentFile());
        // fetched through the video cache proxy, which keeps it
        assertTrue(VideoCacheUtil.Companion.isCached(server.url("/statuses/funny.gif")));
        // Dismissed once the file has been saved.
        assertFalse(dialog.isShowing());

        // gone.gif is not among the server's files, so this download fails and the failed callback
        // is called.
        SystemUtil.Companion.saveMediaFileWithProgressDialog(activity, server.url("/statuses/gone.gif"), saveDir.getPath(), "Saving", true, saved::set, failed::set);
        Dialog second = ShadowDialog.getLatestDialog();
        LocalHttp.await(() -> failed.get() != null);
        // A failed download also dismisses its dialog.
        assertFalse(second.isShowing());
    }
}
