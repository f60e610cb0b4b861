/*
 * Exercises DataStatusSaver, the app's backend client, directly against the local server. It
 * covers the bearer token from registration and its survival across a new init, the one-time coin
 * rewards, the report endpoints, SafetyNet attestation and the refresh of expired tokens. Every
 * call is blocked on with blockingFirst, so a refusal surfaces as a retrofit HttpException;
 * background token work is polled with await.
 */
package top.statussaver.base.data;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alsatec.fineadsdk.entities.FineADInfoListVo;
import com.alsatec.fineadsdk.entities.FineADInfoVo;

import io.reactivex.Observable;
import retrofit2.HttpException;
import top.statussaver.base.data.network.bean.AppActiveVo;
import top.statussaver.base.data.network.bean.BaseUserVo;
import top.statussaver.base.data.network.bean.SafetyNetInfo;
import top.statussaver.base.data.network.bean.SafetyNetVo;
import top.statussaver.base.data.network.bean.UserAccount;
import top.statussaver.base.data.network.bean.UserToken;
import top.statussaver.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DataStatusSaverTest {
    private BackendServer server;
    private DataStatusSaver saver;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
        // the client the app's start made
        saver = DataStatusSaver.getInstance();
    }

    /**
     * Registers with a fixed access token, package, locale and gaid; afterwards the saver's
     * authorization is set.
     */
    private UserToken register() {
        return saver.registerUser("google-access", "top.statussaver", 1, "utm_source=ad", "gaid-1", "en_US").blockingFirst();
    }

    /**
     * fail throws an AssertionError, not an HttpException, so a request that succeeds escapes the
     * catch and fails the test.
     */
    private static void assertRefused(int code, Observable<?> request) {
        try {
            request.blockingFirst();
            fail("expected HTTP " + code);
        } catch (HttpException e) {
            assertEquals(code, e.code());
        }
    }

    /**
     * Polls up to 100 times every 50 ms, five seconds in all, and returns quietly on timeout;
     * callers assert afterwards, so a timeout still fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void registeredTokenSignsRequestsAndOutlivesTheClient() {
        AtomicInteger updates = new AtomicInteger();
        // Counts the token listener's calls. The one call registration makes comes through the
        // main looper, hence the idle before the check.
        saver.setUserTokenListener(updates::incrementAndGet);
        UserToken token = register();
        assertEquals("Bearer " + token.getAccessToken(), saver.getAuthorization());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, updates.get());

        // Motivate type 1 and locale en_US come back as register sent them.
        UserAccount account = saver.getUserAccount().blockingFirst();
        assertEquals(1, account.getMotivateType());
        assertEquals("en_US", account.getLocale());

        // A second init builds a client that starts with the same authorization, so the token is
        // kept outside the client object.
        DataStatusSaver.init(RuntimeEnvironment.getApplication());
        assertEquals(saver.getAuthorization(), DataStatusSaver.getInstance().getAuthorization());
    }

    @Test
    public void checkInOncePerDayLotteryAndGiftOnce() {
        // Before any user exists check-in gets 401; afterwards it pays 10 coins, and a second
        // check-in the same day gets 409.
        assertRefused(401, saver.postCheckIn());
        register();
        assertEquals(10.0, (Double) saver.postCheckIn().blockingFirst().getData(), 0);
        assertRefused(409, saver.postCheckIn());
        saver.postTakeLottery(new BaseUserVo("reward")).blockingFirst();
        saver.postNewUserGift().blockingFirst();
        assertRefused(409, saver.postNewUserGift());

        // The 120 coins add up the check-in, the lottery and the gift, all earned today, so the
        // total and today's count agree.
        UserAccount account = saver.getUserAccount().blockingFirst();
        assertEquals(120, account.getCoins());
        assertEquals(120, account.getTodayCoins());
        assertEquals(1, account.getConsecutiveCheckinCount());
        assertFalse(account.isNewUserGiftAvailable());
    }

    @Test
    public void reportsAndSafetyNetReachTheServer() {
        // App-open and FCM reports go out before registering, so they need no token; app_active is
        // sent after and is tied to user 1.
        saver.sendAppOpenAction("gaid-1", "uuid-1", "top.statussaver", "107").blockingFirst();
        saver.sendFcmId("gaid-1", "push-token", "top.statussaver").blockingFirst();
        register();
        saver.postAppActive(new AppActiveVo("com.example.offer", "42", 1000L)).blockingFirst();
        assertEquals("uuid-1", server.reports("app_open").get(0).get("uuid").getAsString());
        assertEquals("push-token", server.reports("fcm").get(0).get("token").getAsString());
        assertEquals("1", server.reports("app_active").get(0).get("userId").getAsString());
        FineADInfoVo ad = new FineADInfoVo(1, 2, "ad-1", "com.example.ad", "Ad", "", "", "", "", "event-1", true);
        assertEquals(1.0, (Double) saver.postADInfoList(new FineADInfoListVo(Collections.singletonList(ad), "1", "IN")).blockingFirst().getData(), 0);

        // The server nonce, joined to a package-based prefix and the gaid, is Base64 encoded into
        // the payload's nonce field. The payload is then URL-safe encoded without padding as the
        // middle of a three-part JWS; with ctsProfileMatch true the server answers TRUE.
        String nonce = saver.getSafetyNetServerNonce(new SafetyNetInfo("gaid-1", "top.statussaver")).blockingFirst().getServerNonce();
        String payload = "{\"nonce\":\"" + Base64.encodeToString(("top-statussaver.gaid-1." + nonce).getBytes(), Base64.NO_WRAP)
                + "\",\"ctsProfileMatch\":true}";
        String jws = "e30." + Base64.encodeToString(payload.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        assertEquals(Boolean.TRUE, saver.postSafetyNetAttestation(new SafetyNetVo(jws)).blockingFirst().getData());
    }

    @Test
    public void expiredTokenIsRefreshedAndARefusedRefreshDropsIt() throws Exception {
        // Lifetime 0 makes the token expired as soon as it is issued, so the first authorized call
        // gets 401.
        server.setTokenLifetime(0);
        register();
        assertRefused(401, saver.getUserAccount());

        server.setTokenLifetime(3600);
        String expired = saver.getAuthorization();
        // With a 3600-second lifetime again, the check swaps the expired token for a new one in
        // the background.
        saver.checkUserToken(false);
        await(() -> !expired.equals(saver.getAuthorization()));
        assertNotEquals(expired, saver.getAuthorization());
        saver.getUserAccount().blockingFirst();
        String valid = saver.getAuthorization();
        // A still-valid token is not replaced.
        saver.checkUserToken(false);
        assertEquals(valid, saver.getAuthorization());

        server.reset();
        // After reset the server refuses the refresh, and checking with true drops the token; a
        // new init also finds none, so the drop is stored too.
        saver.checkUserToken(true);
        await(() -> saver.getAuthorization() == null);
        assertNull(saver.getAuthorization());
        DataStatusSaver.init(RuntimeEnvironment.getApplication());
        assertNull(DataStatusSaver.getInstance().getAuthorization());
    }
}
