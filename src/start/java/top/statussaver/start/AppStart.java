/*
 * Drives the app screen by screen in one Robolectric test, with the server started once before the
 * class. Each pass builds the activity the previous pass saw started, runs the main looper,
 * answers a storage request, then settles, saves a screenshot and lists what is visible. The waits
 * are real time, because background threads post to the main looper.
 */
package top.statussaver.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import top.statussaver.server.BackendServer;
import top.statussaver.status.R;
import top.statussaver.status.util.StatusConstants;

/**
 * The start command (README: mvn -B -Pstart test). Starts the app the way Android does, under
 * Robolectric: the manifest's Application, then its launcher activity, with the backend server
 * replacement running; lets the splash's 2 s pass and follows the activity it starts. Each screen
 * it reaches leaves a PNG in target/start and a line of what it shows. Where a screen asks for the
 * storage permission ("Let us go"), the user's part of Android's dialog is played: "Allow".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * The path is relative to the working directory, so the PNGs land under target when the test
     * runs from the project root.
     */
    private static final File OUT = new File("target/start");

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void start() throws Exception {
        // WhatsApp's status folder on the phone's storage (Robolectric's FileObserver fails on a missing folder)
        new File(StatusConstants.WHATSAPP_STATUS_PATH).mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first intent is the launcher intent from the manifest; later ones are whatever the
        // previous screen started.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(getMainLooper()).idle();
            // The request is answered before report, so the screenshot shows the screen after the
            // permission is granted.
            allowStorage(activity);
            report(activity, screen);
            // lets the splash's delay pass (its timer runs on a background thread), then runs what it posted
            Thread.sleep(2500);
            shadowOf(getMainLooper()).idle();
            // Takes the next started activity off the queue; null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Taps "Let us go" where it shows, and answers Android's permission dialog with "Allow". */
    private static void allowStorage(Activity activity) {
        TextView button = activity.findViewById(R.id.action_open_whatsapp);
        // The text check leaves the button alone when it shows any text other than let_us_go.
        if (button == null || !button.isShown() || !button.getText().toString().equals(activity.getString(R.string.let_us_go))) {
            return;
        }
        button.performClick();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Android's dialog, answered here: not a screen of the app's to follow
        shadowOf(activity).getNextStartedActivity();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting before the result is delivered lets permission checks in the result handler
        // already see the grant.
        shadowOf(activity.getApplication()).grantPermissions(names);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested name is answered as granted.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    /** Runs the main looper until other threads (the list's load, Glide's previews) have stopped posting to it:
     * one quiet second, at most ten. */
    private static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(getMainLooper());
        // A busy check runs the queued work and restarts the quiet count from zero.
        for (int quiet = 0, waited = 0; quiet < 10 && waited < 100; waited++) {
            Thread.sleep(100);
            if (main.isIdle()) {
                quiet++;
            } else {
                main.idle();
                quiet = 0;
            }
        }
    }

    private static void report(Activity activity, int screen) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never laid
        // out still yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        OUT.mkdirs();
        // The screen number comes first, so the files sort in the order the screens were reached.
        File png = new File(OUT, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> shown = new ArrayList<>();
        describe(root, shown);
        System.out.println("SCREEN " + screen + " " + activity.getClass().getName() + " -> " + png + ": " + shown);
    }

    private static void describe(View view, List<String> shown) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews and are listed as text. A RecyclerView is listed by its adapter
        // count and then descended into like any ViewGroup, so its visible item texts follow.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add("text \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            shown.add("list of " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
