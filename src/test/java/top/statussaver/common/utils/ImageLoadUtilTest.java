/*
 * Loads a PNG served by a local HTTP server into an ImageView through ImageLoadUtil. It checks the
 * decoded bitmap and the progress that ProgressLoader's monitor reports. The load finishes
 * asynchronously, so the test waits for the bitmap callback. tearDown closes the server and calls
 * Glide.tearDown so Glide's singleton does not outlive the test's Application.
 */
package top.statussaver.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import top.statussaver.LocalHttp;
import top.statussaver.common.glide.ProgressLoader;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilTest {
    /**
     * A new server for every test instance.
     */
    private final LocalHttp server = new LocalHttp();

    /**
     * Needed only to declare the checked exception that the field's initializer can throw, as Java
     * requires of every constructor.
     */
    public ImageLoadUtilTest() throws Exception {
    }

    @After
    public void tearDown() {
        server.close();
        Glide.tearDown();
    }

    @Test
    public void imageUrlLoadsWithDownloadProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] png = LocalHttp.png(64, 48);
        server.files.put("/status.png", png);
        // A CopyOnWriteArrayList because progress callbacks can arrive off the test thread.
        List<int[]> progress = new CopyOnWriteArrayList<>();
        ProgressLoader.Companion.getIns(app).monitorProgress((read, total) -> {
            progress.add(new int[]{read, total});
            return Unit.INSTANCE;
        });
        ImageView view = new ImageView(app);
        // The view is sized like the 64x48 image, and the bitmap is expected at width 64.
        view.setLayoutParams(new ViewGroup.LayoutParams(64, 48));
        AtomicReference<Bitmap> loaded = new AtomicReference<>();

        ImageLoadUtil.INSTANCE.loadImage(app, view, server.url("/status.png"), 0, 0, loaded::set, null);
        LocalHttp.await(() -> loaded.get() != null);

        assertEquals(64, loaded.get().getWidth());
        // The last report has read and total both equal to the file length: for an N-byte PNG it
        // is {N, N}.
        assertArrayEquals(new int[]{png.length, png.length}, progress.get(progress.size() - 1));
    }
}
