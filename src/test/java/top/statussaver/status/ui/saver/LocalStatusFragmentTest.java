/*
 * Drives the local status list, the main screen's first page, against files written into
 * MainScreen.STATUSES. It covers the permission request, the newest-first order, skipped entries,
 * the empty-folder button and live updates. Every test starts the screen with start(), which keeps
 * the controller for tearDown. Loading happens in the background, so the checks wait through
 * LocalHttp.await. answerPermission answers the next permission request the activity started,
 * playing the part of Android's permission screen. Writing files with explicit lastModified times
 * is what fixes the expected order.
 */
package top.statussaver.status.ui.saver;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.statussaver.LocalHttp;
import top.statussaver.MainScreen;
import top.statussaver.common.adapter.BaseItemAdapter;
import top.statussaver.common.adapter.FragmentPagerAdapter;
import top.statussaver.common.utils.SpUtil;
import top.statussaver.server.BackendServer;
import top.statussaver.status.R;
import top.statussaver.status.bean.StatusInfo;
import top.statussaver.status.ui.main.MainActivity;
import top.statussaver.status.util.StatusConstants;

@RunWith(RobolectricTestRunner.class)
public class LocalStatusFragmentTest {
    /**
     * The extras of Android's permission request intent, spelled out as strings; answerPermission
     * reads and answers them.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * The folder the list reads; every file written here shows up in it unless it is filtered out.
     */
    private static final File DIR = MainScreen.STATUSES;
    private Application app;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainScreen.prepare();
    }

    @After
    public void tearDown() {
        MainScreen.end(main);
    }

    /**
     * Three-byte files; only the name and the lastModified time matter, the time giving the list's
     * order.
     */
    private static File write(String name, long modified) throws IOException {
        File file = new File(DIR, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        file.setLastModified(modified);
        return file;
    }

    /** The main screen's first page: the list. */
    private LocalStatusFragment start() {
        // Kept in the field so tearDown can end it, and so answerPermission can reach the
        // activity.
        main = MainScreen.start();
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        // The pager's first item is the list fragment.
        return (LocalStatusFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    private static List<String> names(RecyclerView list) {
        BaseItemAdapter adapter = (BaseItemAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        // File names only, in the adapter's order.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(new File(((StatusInfo) adapter.getItemAt(i)).getPath()).getName());
        }
        return names;
    }

    /** Android's answer to the storage permission request the list made. */
    private void answerPermission(int result) {
        IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PERMISSION_NAMES);
        // The list asks for WRITE_EXTERNAL_STORAGE alone.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, names);
        // The same names with one result each, returned with RESULT_OK as the system screen would.
        Intent answer = new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[]{result});
        shadowOf(main.get()).receiveResult(asked.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void withoutPermissionTheButtonAsksForItThenLoads() throws Exception {
        write("a.jpg", 1000);
        LocalStatusFragment fragment = start();
        TextView button = fragment.requireView().findViewById(R.id.action_open_whatsapp);
        RecyclerView list = fragment.requireView().findViewById(R.id.status_recycler);
        // Without the permission the empty group shows, with the let-us-go text on its button.
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.no_status_group).getVisibility());
        assertEquals(app.getString(R.string.let_us_go), button.getText().toString());

        button.performClick();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A denied answer toasts and keeps the list hidden, even though a.jpg exists.
        assertEquals("No granted Permission!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.getVisibility());

        button.performClick();
        // Granted before answering, so the permission check the list makes afterwards agrees with
        // the answer.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        LocalHttp.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Swiped back to, the list loads again: here with the permission granted while the other page showed. */
    @Test
    public void theListShownAgainLoadsWithThePermissionGrantedMeanwhile() throws Exception {
        write("a.jpg", 1000);
        RecyclerView list = start().requireView().findViewById(R.id.status_recycler);
        ViewPager pager = main.get().findViewById(R.id.view_pager);
        // Moving to the other page, granting, and coming back makes the list load again without
        // any button press.
        pager.setCurrentItem(1);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        pager.setCurrentItem(0);
        LocalHttp.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void listsImagesAndVideosNewestFirstWithoutNomediaOrSavedFiles() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        write("old.jpg", 1000_000);
        write("new.mp4", 3000_000);
        write("mid.png", 2000_000);
        // .nomedia is the newest entry and is still expected to be skipped.
        write(".nomedia", 4000_000);
        File saved = write("saved.jpg", 5000_000);
        // A file recorded under sp_name_downloaded by its absolute path counts as saved and is
        // left out, even though it is the newest.
        SpUtil.Companion.putLongValue(app, "sp_name_downloaded", saved.getAbsolutePath(), 1L);

        RecyclerView list = start().requireView().findViewById(R.id.status_recycler);
        LocalHttp.await(() -> list.getAdapter().getItemCount() > 0);
        // Ordered by lastModified: 3000000, then 2000000, then 1000000.
        assertEquals(Arrays.asList("new.mp4", "mid.png", "old.jpg"), names(list));
        // The list is laid out in two columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }

    @Test
    public void emptyFolderButtonOpensWhatsAppOrToastsItIsMissing() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        LocalStatusFragment fragment = start();
        View group = fragment.requireView().findViewById(R.id.no_status_group);
        // With an empty folder the group appears only after the background load, so it is awaited.
        LocalHttp.await(() -> group.getVisibility() == View.VISIBLE);
        TextView button = fragment.requireView().findViewById(R.id.action_open_whatsapp);
        assertEquals(app.getString(R.string.open_whatsapp_status), button.getText().toString());

        button.performClick();
        // The WhatsApp launcher is not installed yet, so the button only toasts.
        assertEquals(app.getString(R.string.whatsapp_no_install), ShadowToast.getTextOfLatestToast());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // With a launcher filter, the button's launch of WhatsApp resolves to this component.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        button.performClick();
        assertEquals(whatsApp, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void filesCreatedOrDeletedInTheFolderAppearOrGo() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        write("a.jpg", 1000_000);
        RecyclerView list = start().requireView().findViewById(R.id.status_recycler);
        LocalHttp.await(() -> list.getAdapter().getItemCount() == 1);

        write("b.mp4", 2000_000);
        // The folder observer adds b.mp4 without a reload, and it comes first as the newer file.
        LocalHttp.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("b.mp4", "a.jpg"), names(list));

        new File(DIR, "a.jpg").delete();
        // Deleting a file removes it from the list in the same way.
        LocalHttp.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("b.mp4"), names(list));

        // saved, the status the observer added is left out when the list loads again
        shadowOf(getMainLooper()).idle();
        // The first item's status_action1 saves it, after which the list empties.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.status_action1).performClick();
        LocalHttp.await(() -> list.getAdapter().getItemCount() == 0);
        // The saved copy is deleted too, so it is the saved record, not the copy, that keeps b.mp4
        // out after the restart.
        new File(StatusConstants.SAVED_PATH, "b.mp4").delete();
        // The screen is destroyed before c.png is written, so the new start loads the folder from
        // disk.
        main.pause().stop().destroy();
        write("c.png", 3000_000);
        RecyclerView again = start().requireView().findViewById(R.id.status_recycler);
        LocalHttp.await(() -> again.getAdapter().getItemCount() > 0);
        // Only c.png remains: b.mp4 is still left out as saved, and a.jpg was deleted.
        assertEquals(Arrays.asList("c.png"), names(again));
    }
}
