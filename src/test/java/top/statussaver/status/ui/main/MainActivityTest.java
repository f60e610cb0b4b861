/*
 * Starts the status app's MainActivity through MainScreen and checks its pager, its home receiver,
 * and the ad views that follow the earn state. setUp prepares the screen and clears the AppInstall
 * singleton so the install state belongs to this test's app; tearDown hands the controller back to
 * MainScreen.end.
 */
package top.statussaver.status.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alsatec.fineadsdk.ui.FineFloatButton;
import com.alsatec.fineadsdk.ui.FineIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import top.statussaver.MainScreen;
import top.statussaver.base.activity.main.HomeReceiverUtil;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.common.adapter.FragmentPagerAdapter;
import top.statussaver.server.BackendServer;
import top.statussaver.status.R;
import top.statussaver.status.ui.saver.LocalStatusFragment;
import top.statussaver.status.ui.saver.StatusCenterFragment;
import top.statussaver.status.util.StatusConstants;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by the test and passed to MainScreen.end in tearDown.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        MainScreen.prepare();
        // the install state of this test's app (the singleton outlives an earlier test's app)
        AppInstall.instance = null;
    }

    @After
    public void tearDown() {
        MainScreen.end(main);
    }

    @Test
    public void pagerHoldsTheLocalListAndTheCenterPage() {
        main = MainScreen.start();
        MainActivity activity = main.get();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        // Exactly two pages: the local list first, then the status center.
        assertEquals(2, pages.getCount());
        assertTrue(pages.getItem(0) instanceof LocalStatusFragment);
        Bundle local = pages.getItem(0).requireArguments();
        // The list page reads WhatsApp's status folder, with status tag 0.
        assertEquals(StatusConstants.WHATSAPP_STATUS_PATH, local.getString("extra_path"));
        // Read with a default of -1, so a missing tag fails rather than passing as 0.
        assertEquals(0, local.getInt("extra_status_tag", -1));
        assertTrue(pages.getItem(1) instanceof StatusCenterFragment);
        // Starting the main screen registered the home receiver.
        assertNotNull(HomeReceiverUtil.homeReceiver);

        // the list's ad views, which setMainLayoutId found, follow the earn state
        FineIcon icon = activity.findViewById(R.id.cosIcon);
        FineFloatButton button = activity.findViewById(R.id.cosFloatButton);
        // Both ad views are hidden before earning is enabled.
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        // Enabling earning gives each ad view its cosId.
        activity.onUpdateAppEarn(true);
        assertEquals("9011", icon.cosId);
        assertEquals("9013", button.cosId);
    }
}
