/*
 * Tests the ad layer under Robolectric when no network fills a slot. Each test stores an ad config
 * JSON in the SDK's preferences and has the manager reload it. It then drives a helper, card,
 * dialog or icon and checks what reached the recording listeners. Both listeners append to one
 * events list in call order: strings for successes, clicks, loads and dismisses, and the
 * FineAdError itself for a failure, so an empty list means nothing was reported. setUp resets the
 * manager and stores the shared config, and tearDown puts back the cos helper that one test swaps
 * out.
 */
package com.alsatec.fineadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alsatec.fineadsdk.bytedance.PangleAdEntity;
import com.alsatec.fineadsdk.bytedance.PangleAdEntityWrapper;
import com.alsatec.fineadsdk.callbacks.FineAdCosHelper;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.ui.ADBottomDialog;
import com.alsatec.fineadsdk.ui.ADCardLayout;
import com.alsatec.fineadsdk.ui.ADEventListener;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.alsatec.fineadsdk.ui.NativeBannerCardLayout;
import com.alsatec.fineadsdk.ui.NativeBannerDialogFragment;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's main looper is paused, so posted work runs only when a test idles it; that is why
 * results are checked after idle().
 */
@RunWith(RobolectricTestRunner.class)
public class FineAdLayerTest {

    private Application app;
    private final List<Object> events = new ArrayList<>();

    /** Records what a load or an ad view reports. */
    private final FineAdListner listener = new FineAdListner() {
        // onFineAdClick and the onAdClick of adEvents both write "click", so a click can't be told
        // apart by its source.
        public void onFineAdClick(FineAdEntity e) { events.add("click"); }
        public void onFineAdLoadSuccess(FineAdEntity e) { events.add("ad"); }
        public void onFineAdLoadSuccess(List<FineAdEntity> l) { events.add("ads"); }
        public void onFineAdLoadError(FineAdEntity e, FineAdError error) { events.add(error); }
    };
    private final ADEventListener adEvents = new ADEventListener() {
        public void onAdLoad(FineAdEntity e) { events.add("load"); }
        public void onAdClick(FineAdEntity e) { events.add("click"); }
        public void onAdDismiss(FineAdEntity e) { events.add("dismiss"); }
    };

    private FineAdCosHelper appCosHelper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the config below is stored and loaded, so each test's getIns call does
        // not hand back a manager built in an earlier test.
        FineAdManager.instance = null;
        // Kept so that tearDown can restore it after a test replaces it with setCosHelper.
        appCosHelper = FineAdManager.cosHelper;
        // ad id 2017: a Pangle slot, then a Facebook slot
        storeAdConfig("2017", "{\"fineAdId\":\"2017\",\"sdkType\":9,\"showType\":1,\"placementId\":\"p1\"},"
                + "{\"fineAdId\":\"2017\",\"sdkType\":2,\"showType\":1,\"placementId\":\"f1\"}");
    }

    @After
    public void tearDown() {
        FineAdManager.setCosHelper(appCosHelper);
    }

    /** Stores an ad config as the config server's JSON, one group holding the given slots. */
    private void storeAdConfig(String adId, String items) {
        // commit writes synchronously, so the stored JSON is in place before loadAdConfigs runs.
        app.getSharedPreferences(FineAdUtils.AD_SP_NAME, 0).edit().putString(adId, "{\"fineAdvancedAdId\":\"" + adId
                + "\",\"showType\":1,\"adInfoExItems\":[{\"adItems\":[" + items + "]}]}").commit();
        // Reloaded after every store, so configs added inside a test reach the helpers built after
        // it.
        FineAdManager.getIns(app).loadAdConfigs(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until done holds (work posted to it from other threads included). */
    private static void runMainUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds of real time; the final assert fails if
        // done never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void assertEndedOnNoFill() {
        assertFalse(events.contains("ad") || events.contains("ads") || events.contains("load"));
        Object last = events.get(events.size() - 1);
        assertTrue(last instanceof FineAdError && ((FineAdError) last).isNotFill());
    }

    @Test
    public void waterfallAsksEachNetworkInTurnOnALaterTurnAndEndsOnNoFill() {
        FineAdHelper helper = new FineAdHelper(app, "2017", 0, listener, 1);
        // Nothing is reported during loadNetAD itself; the slots' answers arrive as posted work,
        // so events stays empty until idle.
        assertTrue(helper.loadNetAD());
        assertTrue(events.isEmpty());
        idle();
        // Pangle said no fill, then Facebook did, and no slot is left: one error ends the load
        assertEquals(2, helper.position);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof FineAdError);
    }

    /** Pangle's rewarded video, once the network hands it over, is what the reported ad holds (set up as its loader does). */
    @Test
    public void aDeliveredRewardVideoIsTheReportedAd() {
        // The entity starts with no original ad; the wrapper fills oriEntity when the video
        // arrives.
        PangleAdEntity<Object> placeholder = new PangleAdEntity<>(null, 9);
        PangleAdEntityWrapper wrapper = new PangleAdEntityWrapper(listener);
        wrapper.setFineAdEntity(placeholder);
        TTRewardVideoAd video = new TTRewardVideoAd() { };
        wrapper.onRewardVideoAdLoad(video);
        // A single video comes through the one-entity success callback and is recorded as "ad",
        // not "ads".
        assertEquals(List.of("ad"), events);
        assertSame(video, placeholder.oriEntity);
    }

    @Test
    public void frequencyAndTimeSpaceHoldALoadBack() {
        // now is in seconds, the unit of the lastTime values stored below.
        long now = System.currentTimeMillis() / 1000;
        // capped has used 2 of its 2 showings, and recent was shown 60 s ago with timeSpace 5. due
        // has used 1 of 2, and its last showing was 301 s back.
        storeAdConfig("capped", "{\"sdkType\":9,\"showType\":1,\"frequency\":2,\"curFrequency\":2}");
        storeAdConfig("recent", "{\"sdkType\":9,\"showType\":1,\"timeSpace\":5,\"lastTime\":" + (now - 60) + "}");
        storeAdConfig("due", "{\"sdkType\":9,\"showType\":1,\"frequency\":2,\"curFrequency\":1,\"timeSpace\":5,\"lastTime\":"
                + (now - 301) + "}");
        assertFalse(new FineAdHelper(app, "capped", 0, listener).loadNetAD());
        assertFalse(new FineAdHelper(app, "recent", 0, listener).loadNetAD());
        // Loads that are held back report nothing, not even an error, once their posted work has
        // run.
        idle();
        assertTrue(events.isEmpty());
        // Only the start is checked; the due load is never idled, so its outcome is not part of
        // the test.
        assertTrue(new FineAdHelper(app, "due", 0, listener).loadNetAD());
    }

    @Test
    public void adCardStaysEmptyOnNoFill() {
        NativeBannerCardLayout card = new NativeBannerCardLayout(app);
        card.setFineAdId("2017");
        // The listener is set before idle, so any result the card posted would reach adEvents.
        card.setAdDialogListener(adEvents);
        idle();
        // No fill adds no child view and calls no adEvents method.
        assertEquals(0, card.getChildCount());
        assertTrue(events.isEmpty());
    }

    @Test
    public void bottomDialogShowsItsTextAndClosesAfterNoFill() throws InterruptedException {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ADBottomDialog dialog = new ADBottomDialog(activity, "2017", "Title", "Text");
        dialog.setAdDialogListener(adEvents);
        dialog.show();
        // The card sits in the dialog's layout, so it exists at once, although its ad id is set
        // later.
        ADCardLayout card = dialog.findViewById(R.id.ad_layout);
        // loadAds runs 50 ms after show, on the main thread
        runMainUntil(() -> "2017".equals(card.fineAdId));
        // One more idle delivers the answers of the load that loadAds started.
        idle();
        assertEquals(0, card.getChildCount());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Text", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // After no fill, the dialog allows closing and shows its close button, and the click
        // dismisses it.
        assertTrue(dialog.canCloseDialog());
        View close = dialog.findViewById(R.id.btn_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
        // Closing through the button reports no dismiss to adEvents.
        assertTrue(events.isEmpty());
    }

    @Test
    public void imageAdDialogsShowTheirTextAndCloseAfterNoFill() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ImageAdDialogFragment image = ImageAdDialogFragment.getInstance("2017", "Saved", null, false, false, adEvents);
        image.show(activity.getSupportFragmentManager(), "ads");
        idle();
        View root = image.getView();
        assertEquals(View.GONE, root.findViewById(R.id.dialog_ad_title).getVisibility());
        assertEquals("Saved", ((TextView) root.findViewById(R.id.dialog_ad_summary)).getText().toString());
        assertEquals(0, ((ADCardLayout) root.findViewById(R.id.ad_layout)).getChildCount());
        root.findViewById(R.id.dialog_ad_close).performClick();
        idle();
        // Closing removes the fragment from the manager, so its tag no longer resolves.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ads"));

        // the native banner dialog holds its close button back for the countdown
        NativeBannerDialogFragment banner = NativeBannerDialogFragment.getInstance("2017", "Title", "Summary", true, true, adEvents);
        banner.show(activity.getSupportFragmentManager(), "banner");
        idle();
        root = banner.getView();
        assertEquals("Summary", ((TextView) root.findViewById(R.id.dialog_ad_summary)).getText().toString());
        ImageView close = root.findViewById(R.id.dialog_ad_close);
        // INVISIBLE keeps the button's space while it can't be seen.
        assertEquals(View.INVISIBLE, close.getVisibility());
        // idleFor moves the looper's clock on by 4 s without real waiting, running the countdown's
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(0, ((ADCardLayout) root.findViewById(R.id.ad_layout)).getChildCount());
        close.performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("banner"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void cosIconShowsTheConfiguredEntryUntilItsOneClick() {
        List<String> images = new ArrayList<>();
        // This helper records image URLs instead of loading them, so the test can see which image
        // the icon asked for.
        FineAdManager.setCosHelper(new FineAdCosHelper() {
            public String getUserAgent(Context c) { return "ua"; }
            public String getHeadInfo(Context c) { return ""; }
            public String baseUrl() { return "http://ads.example/Ads/"; }
            public void loadImage(ImageView view, String imgUrl) { images.add(imgUrl); }
            public String getUuid(Context c) { return "uuid"; }
        });
        FineIcon icon = new FineIcon(app);
        icon.setCosId("9001");
        // No cos config is stored yet, so the icon stays GONE.
        assertEquals(View.GONE, icon.getVisibility());

        app.getSharedPreferences(FineAdUtils.COS_SP_NAME, 0).edit().putString("9001", "{\"fineExAdId\":\"9001\","
                + "\"adType\":1001,\"adItems\":[{\"fineAdId\":\"c1\",\"showType\":1,\"clickCount\":0,"
                + "\"imageUrl\":\"http://img.example/c1.png\",\"linkUrl\":\"http://app.example/c1\"}]}").commit();
        // setCosId is called again after the reload, and only then is the icon checked for the new
        // entry.
        FineAdManager.getIns(app).loadCosConfigs(app);
        icon.setCosId("9001");
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The one entry has clickCount 0, and its imageUrl is handed to loadImage.
        assertEquals("http://img.example/c1.png", images.get(0));

        icon.performClick();
        // The click opens an ACTION_VIEW activity with the entry's linkUrl as its data.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://app.example/c1", opened.getDataString());
        // shown once: gone after its click, also with the config read again from storage
        assertEquals(View.GONE, icon.getVisibility());
        FineAdManager.getIns(app).loadCosConfigs(app);
        icon.setCosId("9001");
        assertEquals(View.GONE, icon.getVisibility());
    }
}
