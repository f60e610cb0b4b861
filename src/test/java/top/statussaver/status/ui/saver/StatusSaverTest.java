/*
 * Runs the app's main screen under Robolectric against four status files that setUp writes with
 * the same image bytes and with times one minute apart, so the list shows them newest first at
 * fixed positions. Each test starts the screen through startList, waits for rows, clicks views
 * found by row position, and checks the result in toasts, in the saved folder and in the
 * sp_name_downloaded preferences. Robolectric records the activities the app starts instead of
 * launching them, so a test takes the captured intent, passes it through delivered, builds the
 * activity itself, and hands any result back with receiveResult. The status and saved folders
 * outlive a test, so tearDown empties the saved one.
 */
package top.statussaver.status.ui.saver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import top.statussaver.LocalHttp;
import top.statussaver.MainScreen;
import top.statussaver.common.adapter.BaseItemAdapter;
import top.statussaver.common.utils.SystemUtil;
import top.statussaver.server.BackendServer;
import top.statussaver.status.R;
import top.statussaver.status.bean.StatusInfo;
import top.statussaver.status.databinding.LayoutMediaPageItemBinding;
import top.statussaver.status.databinding.LayoutStatusItemBinding;
import top.statussaver.status.ui.main.MainActivity;
import top.statussaver.status.ui.showmedia.ShowMediaActivity;
import top.statussaver.status.util.StatusConstants;

/** The status list of the main screen and what starts from it: the viewer, save, share and the saved gallery. */
@RunWith(RobolectricTestRunner.class)
// tall enough for every row to be laid out
@Config(qualifiers = "h1200dp")
public class StatusSaverTest {
    /**
     * Shared by every test: setUp rewrites the same four files here, with the same times, before
     * each one.
     */
    private static final File STATUSES = MainScreen.STATUSES;
    /**
     * Where a save copies to. tearDown removes it and its contents, so each test starts with
     * nothing saved; the gallery test then counts its own old.png plus one save as 2.
     */
    private static final File SAVED = new File(StatusConstants.SAVED_PATH);
    private Application app;
    private byte[] png;
    /**
     * Set by startList and passed to MainScreen.end in tearDown.
     * aSaveDropsOnlyItsOwnRowAndALeftListHearsNothing destroys the activity itself and sets this
     * to null first.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainScreen.prepare();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the save count of an earlier test's app (a new process starts at 0)
        SystemUtil.Companion.setDownLoadCount(0);
        // Every status file gets these same bytes, so each saved copy can be compared with
        // assertArrayEquals against this one array.
        png = LocalHttp.png(32, 48);
        // newest first in the list: a.jpg, b.mp4 (its bytes are the video's thumb frame), c.png, d.png
        String[] names = {"a.jpg", "b.mp4", "c.png", "d.png"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(STATUSES, names[i]);
            Files.write(file.toPath(), png);
            // Times step back one minute per index: a.jpg at 1_700_000_000_000 ms, then b.mp4
            // 60_000 ms earlier, and so on. This gives list positions 0 to 3 in the order of
            // names.
            file.setLastModified(1_700_000_000_000L - i * 60_000L);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clears Glide's shared instance, so the next test's images are loaded anew.
        Glide.tearDown();
        File[] saved = SAVED.listFiles();
        // listFiles returns null when the folder does not exist, as in a test that saved nothing.
        for (File file : saved == null ? new File[0] : saved) file.delete();
        // File.delete removes only an empty folder, so the files go first, and the parent goes
        // only if nothing else is left in it.
        SAVED.delete();
        SAVED.getParentFile().delete();
        MainScreen.end(main);
    }

    /** The main screen's status list, once it shows its rows. */
    private LocalStatusFragment startList() throws Exception {
        // Kept in main so that tearDown can end the screen.
        main = MainScreen.start();
        return rows(main.get());
    }

    /** The status list an activity holds, once it shows its rows. */
    private static LocalStatusFragment rows(FragmentActivity activity) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable. If several
        // fragments match, the last one found wins.
        LocalStatusFragment[] list = new LocalStatusFragment[1];
        LocalHttp.await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A child count above 0 is taken to mean the rows are laid out, not merely that
                // the fragment exists.
                if (fragment instanceof LocalStatusFragment && recycler((LocalStatusFragment) fragment).getChildCount() > 0) {
                    list[0] = (LocalStatusFragment) fragment;
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    private static RecyclerView recycler(LocalStatusFragment list) {
        // Null while the fragment has no view yet.
        return list.getView() == null ? null : (RecyclerView) list.getView().findViewById(R.id.status_recycler);
    }

    private static View row(LocalStatusFragment list, int position, int id) {
        // Runs pending main-thread work first (layout, results of an earlier click), so the holder
        // reflects the current list. A position that is not laid out gives a null holder, which
        // the h1200dp screen avoids for all four rows.
        shadowOf(getMainLooper()).idle();
        return recycler(list).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The intent as Android hands it to the started activity: parcelled, its extras copies. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without this the read would begin after the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static View page(ViewPager pager, int position) {
        // Child order in a ViewPager need not follow page positions, so a page is matched by its
        // tag. A page that was never created fails with an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    private static PhotoView photo(ViewPager pager, int position) {
        return ((LayoutMediaPageItemBinding) DataBindingUtil.getBinding(page(pager, position))).viewPhoto;
    }

    @Test
    public void tappedPreviewOpensTheViewerThereAndBackDropsWhatItSaved() throws Exception {
        LocalStatusFragment list = startList();
        // Row 1 is b.mp4, the video, so the viewer should open on position 1.
        row(list, 1, R.id.status_preview).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivityForResult().intent;

        // Built by hand from the parcelled intent, so the viewer sees copied extras, as on a
        // device.
        ShowMediaActivity viewer = Robolectric.buildActivity(ShowMediaActivity.class, delivered(opened)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.media_pager);
        assertEquals(1, pager.getCurrentItem());
        // Child 1 of the video page is the player; its thumbnail is decoded from b.mp4, whose
        // bytes are the png.
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) ((ViewGroup) page(pager, 1)).getChildAt(1);
        LocalHttp.await(() -> player.thumbImageView.getDrawable() != null);
        assertEquals(View.GONE, photo(pager, 1).getVisibility());

        // Page 0 is a.jpg, an image, so the photo view shows there instead of the player.
        pager.setCurrentItem(0);
        PhotoView photo = photo(pager, 0);
        LocalHttp.await(() -> photo.getDrawable() != null);
        assertEquals(View.VISIBLE, photo.getVisibility());

        viewer.findViewById(R.id.save_to_local).performClick();
        assertEquals(app.getString(R.string.save_success), toast(1));
        assertArrayEquals(png, Files.readAllBytes(new File(SAVED, "a.jpg").toPath()));
        // A save is recorded under the source file's absolute path, not under the copy's path.
        assertTrue(app.getSharedPreferences("sp_name_downloaded", 0).contains(new File(STATUSES, "a.jpg").getAbsolutePath()));

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // Hands the viewer's result to the main screen with the original request intent, as
        // Android would on return. The list then drops a.jpg's row, leaving 3.
        shadowOf(main.get()).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(3, shown(list));
    }

    /** Rows the list shows once laid out, each showing its item (the adapter was told of each change). */
    private static int shown(LocalStatusFragment list) {
        // Idles 100 ms of main-looper time, so delayed posts and row animations finish before the
        // rows are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recycler = recycler(list);
        BaseItemAdapter adapter = (BaseItemAdapter) recycler.getAdapter();
        // The list hides when empty; it must then also hold no items.
        if (recycler.getVisibility() == View.GONE) {
            assertEquals(0, adapter.getItemCount());
            return 0;
        }
        // The tall screen lays out every item, so the row and item counts must match exactly.
        assertEquals(adapter.getItemCount(), recycler.getChildCount());
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Compares each row's bound item with the adapter's item at that row's position. A row
            // left showing a removed item fails here.
            assertEquals(adapter.getItemAt(recycler.getChildAdapterPosition(row)), ((LayoutStatusItemBinding) DataBindingUtil.getBinding(row)).getItem());
        }
        return recycler.getChildCount();
    }

    private static String toast(int count) throws Exception {
        // Robolectric clears toasts between tests, so count is the running total for this test.
        // The text returned is the latest toast's, not necessarily the count-th.
        LocalHttp.await(() -> ShadowToast.shownToastCount() >= count);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void savingFromTheListCopiesRecordsAndDropsTheRowEveryThirdSaveShowsTheAdAndAFailedCopyNone() throws Exception {
        LocalStatusFragment list = startList();
        SharedPreferences downloaded = app.getSharedPreferences("sp_name_downloaded", 0);
        // a status WhatsApp removes just as it is saved: nothing is saved, recorded or counted
        View action = row(list, 0, R.id.status_action1);
        new File(STATUSES, "a.jpg").delete();
        action.performClick();
        assertEquals("Save error", toast(1));
        // a.jpg's row is dropped even though nothing was copied.
        LocalHttp.await(() -> recycler(list).getAdapter().getItemCount() == 3);
        assertEquals(3, shown(list));
        assertTrue(downloaded.getAll().isEmpty());
        assertFalse(new File(SAVED, "a.jpg").exists());

        String[] names = {"b.mp4", "c.png", "d.png"};
        // Each save drops row 0, so row 0 is always the next file. After b.mp4, c.png and d.png
        // the list shows 2, 1 and then 0 rows.
        for (int i = 0; i < names.length; i++) {
            row(list, 0, R.id.status_action1).performClick();
            String source = new File(STATUSES, names[i]).getAbsolutePath();
            LocalHttp.await(() -> downloaded.contains(source));
            assertArrayEquals(png, Files.readAllBytes(new File(SAVED, names[i]).toPath()));
            assertEquals(2 - i, shown(list));
        }
        // The failure plus two success toasts make 3, so the third counted save, the one that
        // shows the ad, adds no toast of its own.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The failed save was not counted (setUp set the count to 0), so d.png is the third save,
        // and it is the one that shows the ad.
        assertTrue(list.getParentFragmentManager().findFragmentByTag("ads") instanceof ImageAdDialogFragment);
    }

    /** A save's answer comes after its copy: tapped twice, it drops only its own row; a list left meanwhile hears nothing. */
    @Test
    public void aSaveDropsOnlyItsOwnRowAndALeftListHearsNothing() throws Exception {
        LocalStatusFragment list = startList();
        View save = row(list, 0, R.id.status_action1);
        // Both clicks hit a.jpg's row before either copy answers; toast(2) waits for both answers.
        save.performClick();
        save.performClick();
        toast(2);
        assertEquals(3, shown(list));
        // Row 0 is b.mp4, so the second answer for a.jpg did not drop b.mp4's row.
        assertEquals(new File(STATUSES, "b.mp4").getAbsolutePath(),
                ((StatusInfo) ((BaseItemAdapter) recycler(list).getAdapter()).getItemAt(0)).getPath());

        // the third save (the ad's turn) copies on after the screen is gone: no answer fails on it
        TestScheduler io = new TestScheduler();
        List<Throwable> failed = new ArrayList<>();
        // Replaces the io scheduler, so the copy runs only at triggerActions, after the screen is
        // destroyed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Collects errors RxJava could not deliver to a subscriber, so the test can assert that
        // there are none.
        RxJavaPlugins.setErrorHandler(failed::add);
        try {
            // The two earlier saves set the count to 2, so this click is the third save.
            row(list, 0, R.id.status_action1).performClick();
            main.pause().stop().destroy();
            // Null, so tearDown does not end an activity that is already destroyed.
            main = null;
            io.triggerActions();
            // Runs whatever the finished copy posted to the main thread.
            shadowOf(getMainLooper()).idle();
        } finally {
            // In finally, so the replaced scheduler and error handler never carry over into other
            // tests.
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), failed);
    }

    @Test
    public void sharingSendsTheFileAndInviteToWhatsAppOrToastsWithoutIt() throws Exception {
        LocalStatusFragment list = startList();
        // With this set, Robolectric makes startActivity throw when no activity resolves the
        // intent; with no WhatsApp registered, the share falls back to a toast.
        shadowOf(app).checkActivities(true);
        row(list, 0, R.id.status_action2).performClick();
        assertEquals(app.getString(R.string.whatsapp_no_install), toast(1));

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter accepts ACTION_SEND for image and video types in the default category, so the
        // share intent now resolves to WhatsApp's picker.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        row(list, 1, R.id.status_action2).performClick();
        Intent send = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(STATUSES, "b.mp4").getAbsoluteFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The text is the invite string with the invite link appended.
        assertEquals(app.getString(top.statussaver.base.R.string.invite_share_text_normal) + "https://www.invite.example/gp/ss/HomeInvite",
                send.getStringExtra(Intent.EXTRA_TEXT));

        row(list, 2, R.id.status_preview).performClick();
        ShowMediaActivity viewer = Robolectric.buildActivity(ShowMediaActivity.class, delivered(shadowOf(main.get()).getNextStartedActivityForResult().intent)).setup().get();
        viewer.findViewById(R.id.share_by_whatsapp).performClick();
        send = shadowOf(viewer).getNextStartedActivity();
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(STATUSES, "c.png").getAbsoluteFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savedGalleryListsTheSavedFilesAndDeletesOneOnlyAfterTheConfirmation() throws Exception {
        SAVED.mkdirs();
        File old = new File(SAVED, "old.png");
        Files.write(old.toPath(), png);
        // Older than every status time, so old.png sorts after the saved a.jpg in the gallery.
        old.setLastModified(1_600_000_000_000L);
        LocalStatusFragment list = startList();
        row(list, 0, R.id.status_action1).performClick();
        toast(1);
        list.getView().findViewById(R.id.toolbar_action2).performClick();
        // Read from the application's shadow rather than the activity's.
        Intent opened = shadowOf(app).getNextStartedActivity();

        LocalStatusFragment gallery = rows(Robolectric.buildActivity(SavedStatusActivity.class, opened).setup().get());
        // a.jpg, saved above, plus old.png.
        assertEquals(2, shown(gallery));
        row(gallery, 0, R.id.status_action1).performClick();
        // The negative button leaves the file and its row in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, shown(gallery));
        row(gallery, 0, R.id.status_action1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button deletes only row 0's file, a.jpg; old.png stays.
        assertEquals(1, shown(gallery));
        assertFalse(new File(SAVED, "a.jpg").exists());
        assertTrue(old.exists());

        gallery.getView().findViewById(R.id.toolbar_action1).performClick();
        assertTrue(gallery.getActivity().isFinishing());
    }
}
