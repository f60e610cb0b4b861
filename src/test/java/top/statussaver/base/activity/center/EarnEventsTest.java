/*
 * Checks the earning center's check-in and lottery screens against BackendServer. Each test resets
 * the server and registers a fresh user, so coins start at 0. launch turns the center page's link
 * into an intent, checks which activity it resolves to, and builds that screen. tapAndReadResult
 * taps the action button and waits for the result dialog, and the last test feeds in an ad config
 * whose networks fill nothing.
 */
package top.statussaver.base.activity.center;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.FineAdUtils;

import top.statussaver.LocalHttp;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.data.DataStatusSaver;
import top.statussaver.base.utils.SystemUtils;
import top.statussaver.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EarnEventsTest {
    private Application app;
    private DataStatusSaver saver;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Reset for each test so that coins and check-in state from earlier tests are gone.
        BackendServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        saver = App.getInstance().getDataStatusSaver();
        // blockingFirst waits until registration is done, so the screen's server calls and
        // getUserAccount act on this user.
        saver.registerUser("google-access", app.getPackageName(), 1, "", "gaid-1", "en_US").blockingFirst();
    }

    /** The intent the center page's lunchintent:// link becomes (SystemUtils.createIntent, then limited to browsable). */
    private <T extends StatusSaverEventActivity> T launch(Class<T> screen, String link) {
        Intent intent = SystemUtils.createIntent(link);
        // With the browsable category only activities that declare it can match, so
        // resolveActivity checks that the screen can be reached from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(screen.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String tapAndReadResult(StatusSaverEventActivity screen) throws InterruptedException {
        // The earlier dialog is kept so the wait can tell when a new one appears, because the
        // server's answer arrives on another thread.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.actionView.performClick();
        LocalHttp.await(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    @Test
    public void checkInGivesTheDaysCoinsOnceThenAlready() throws Exception {
        // The link carries the action and an int extra, show_type = 1.
        CheckInActivity screen = launch(CheckInActivity.class, "intent:#Intent;action=android.intent.action.STATUS_CHECK_IN;i.show_type=1;end");
        assertEquals(app.getString(R.string.check_in_reward), screen.actionView.getText().toString());

        // The first tap earns 10 coins and switches the button; a second tap only reports already,
        // and the balance stays at 10.
        assertEquals(app.getString(R.string.check_in_success_coin, 10), tapAndReadResult(screen));
        assertEquals(app.getString(R.string.check_in_already), screen.actionView.getText().toString());
        assertEquals(app.getString(R.string.check_in_already), tapAndReadResult(screen));
        assertEquals(10, saver.getUserAccount().blockingFirst().getCoins());
    }

    @Test
    public void alreadyCheckedInScreenAsksTheServerNothing() throws Exception {
        // check_in = 1 marks the day as done, so the tap reports already without a reward and the
        // balance stays at 0.
        CheckInActivity screen = launch(CheckInActivity.class, "intent:#Intent;action=android.intent.action.STATUS_CHECK_IN;i.show_type=1;i.check_in=1;end");
        assertEquals(app.getString(R.string.check_in_already), screen.actionView.getText().toString());

        assertEquals(app.getString(R.string.check_in_already), tapAndReadResult(screen));
        assertEquals(0, saver.getUserAccount().blockingFirst().getCoins());
    }

    @Test
    public void lotteryGivesItsCoins() throws Exception {
        // The coin extra sets only the button text; the balance must equal LOTTERY_COINS, the
        // amount the server credits.
        LotteryActivity screen = launch(LotteryActivity.class, "intent:#Intent;action=android.intent.action.STATUS_LOTTERY;i.show_type=1;i.coin=50;end");
        assertEquals(app.getString(R.string.lottery_reward, 50), screen.actionView.getText().toString());

        assertEquals(app.getString(R.string.lottery_success), tapAndReadResult(screen));
        assertEquals(app.getString(R.string.lottery_already), screen.actionView.getText().toString());
        assertEquals(BackendServer.LOTTERY_COINS, saver.getUserAccount().blockingFirst().getCoins());
    }

    @Test
    public void nativeAdGridEndsCleanlyOnNoFill() throws Exception {
        // the ad config server's config for native ad 2017: a Pangle slot, then a Facebook slot
        app.getSharedPreferences(FineAdUtils.AD_SP_NAME, 0).edit().putString("2017", "{\"fineAdvancedAdId\":\"2017\",\"showType\":1,"
                + "\"adInfoExItems\":[{\"adItems\":[{\"fineAdId\":\"2017\",\"sdkType\":9,\"showType\":1,\"placementId\":\"p1\"},"
                + "{\"fineAdId\":\"2017\",\"sdkType\":2,\"showType\":1,\"placementId\":\"f1\"}]}]}").commit();
        // commit writes synchronously, so the config is in place before loadAdConfigs reads the
        // preferences.
        FineAdManager.getIns(app).loadAdConfigs(app);
        // ad_ids is a string extra naming the native ad config, and count is an int extra.
        CheckInActivity screen = launch(CheckInActivity.class, "intent:#Intent;action=android.intent.action.STATUS_CHECK_IN;i.show_type=1;S.ad_ids=2017;i.count=4;end");
        // each network answers no fill on a later turn of the main thread
        shadowOf(getMainLooper()).idle();

        // No fill leaves the grid empty and the ad list cleared, yet the screen stays open with
        // its action button shown.
        assertEquals(0, screen.adsContentAdapter.getItemCount());
        assertFalse(screen.hasContent);
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.actionView.getVisibility());
        assertTrue(screen.adInfos.isEmpty());
    }
}
