/*
 * Checks the ad helper against the local backend: that the app's start pointed the ad layer at the
 * server's Ads/ path, and how ad events are cached and posted in batches. Events come from
 * hand-built Pangle feed ads. cacheAdEvent holds them until the tenth distinct one flushes the
 * cache, and sendAdEvent posts one at once.
 */
package top.statussaver.base.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alsatec.fineadsdk.FineAdManager;
import com.alsatec.fineadsdk.bytedance.PangleAdEntity;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import top.statussaver.LocalHttp;
import top.statussaver.base.App;
import top.statussaver.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ADHelperTest {

    private BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
        // the config runs once per process: the next app's start runs it again, as a new process's would
        ADHelper.dataConfigured = false;
        // With cosHelper cleared, the base-URL assertion passes only if this test's app start set
        // it again.
        FineAdManager.cosHelper = null;
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        // the helper of this test's app (the singleton outlives an earlier test's app)
        ADHelper.reset();
    }

    /** A Pangle feed ad as the network would hand it over (only the network can make one). */
    private static FineAdEntity pangleAd(String title, String eventId) {
        // Text fields come from title so each ad can be told apart in the posted batch; view
        // getters return null and the interaction hook does nothing.
        TTFeedAd ad = new TTFeedAd() {
            public View getAdView() { return null; }
            public String getTitle() { return title; }
            public String getDescription() { return title + " text"; }
            public String getButtonText() { return "Install"; }
            public String getSource() { return "advertiser"; }
            public TTImage getIcon() { return new TTImage("http://img.example/" + title + ".png"); }
            public List<TTImage> getImageList() { return null; }
            public int getInteractionType() { return 4; }
            public int getImageMode() { return 3; }
            public int getAppSize() { return 1024; }
            public View getAdLogoView() { return null; }
            public void registerViewForInteraction(ViewGroup c, List<View> clicks, List<View> creatives, AdInteractionListener l) { }
        };
        FineAdEntity entity = new PangleAdEntity<>(ad, 1);
        // The posted record carries this eventId, which is how the test finds e0 and e10 in the
        // batches.
        entity.eventId = eventId;
        return entity;
    }

    @Test
    public void appStartConfiguresTheAdLayer() {
        assertTrue(ADHelper.dataConfigured);
        // The ad layer's base URL is this backend's URL plus Ads/.
        assertEquals(server.url() + "Ads/", FineAdManager.cosHelper.baseUrl());
    }

    @Test
    public void adEventsArePostedInBatchesOfTenOrOneAtOnce() throws InterruptedException {
        ADHelper helper = App.getInstance().getADHelper();
        FineAdEntity first = pangleAd("ad0", "e0");
        helper.cacheAdEvent(first, false);
        // Nine distinct ads, e0 to e8, leave the cache one short of a batch.
        for (int i = 1; i < 9; i++) {
            helper.cacheAdEvent(pangleAd("ad" + i, "e" + i), false);
        }
        // a click on a shown ad marks its record, it adds none
        helper.cacheAdEvent(first, true);
        // Still nine records after the click and nothing posted: the click updated e0's record in
        // place.
        assertEquals(9, helper.cachedAdEvents.size());
        assertTrue(server.reports("ad_events").isEmpty());

        // The tenth record reaches the batch size. The cache is emptied at once, before the
        // asynchronous post lands, hence the await after the check.
        helper.cacheAdEvent(pangleAd("ad9", "e9"), false);
        assertTrue(helper.cachedAdEvents.isEmpty());
        LocalHttp.await(() -> !server.reports("ad_events").isEmpty());
        List<JsonObject> batches = server.reports("ad_events");
        assertEquals(1, batches.size());
        JsonArray events = batches.get(0).getAsJsonArray("adInfos");
        assertEquals(10, events.size());
        // The first record is e0 with its click flag set by the later click; its advertiserName is
        // the ad's title.
        JsonObject clicked = events.get(0).getAsJsonObject();
        assertEquals("e0", clicked.get("eventId").getAsString());
        assertTrue(clicked.get("click").getAsBoolean());
        assertEquals("ad0", clicked.get("advertiserName").getAsString());

        // a shown ad's click goes out at once, past the cache
        helper.sendAdEvent(pangleAd("ad10", "e10"), true);
        // A second batch holds only e10, and the cache stays empty.
        LocalHttp.await(() -> server.reports("ad_events").size() == 2);
        events = server.reports("ad_events").get(1).getAsJsonArray("adInfos");
        assertEquals(1, events.size());
        assertEquals("e10", events.get(0).getAsJsonObject().get("eventId").getAsString());
        assertTrue(helper.cachedAdEvents.isEmpty());
    }
}
