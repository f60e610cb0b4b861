/*
 * Runs the install tracking that opening MainActivity sets off, against a BackendServer that hands
 * out check items and records reports by kind. The device is staged first: a listed root app, a
 * popular app, a second package on the app's uid, and a Play Store answering the install referrer.
 * AppInstall is then made again so it sees that setup, and the test reads the install, env,
 * safetynet and gaid reports plus the preferences kept. The second test calls checkMotivatedUser
 * directly to trace the organic-install rules. A shadow reports Play services available, so
 * SafetyNet is tried.
 */
package top.statussaver.base.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import top.statussaver.LocalHttp;
import top.statussaver.MainScreen;
import top.statussaver.base.App;
import top.statussaver.base.phone.entity.AppEnvCheckItems;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.utils.PreferenceUtil;
import top.statussaver.server.BackendServer;
import top.statussaver.status.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InstallTrackingTest.PlayServicesPresent.class)
public class InstallTrackingTest {
    /**
     * A referrer that isn't Play's organic one, so its install counts as a motivated user.
     */
    private static final String REFERRER = "utm_source=ads&utm_campaign=spring";
    private static BackendServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start();
    }

    @Before
    public void setUp() {
        server.reset();
        app = RuntimeEnvironment.getApplication();
        MainScreen.prepare();
    }

    @After
    public void tearDown() {
        MainScreen.end(null);
    }

    private static String list(String names) {
        // NO_WRAP keeps the Base64 on one line, so it sits inside a JSON string without a newline.
        return Base64.encodeToString(names.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Play Store's install referrer service, answering this install's referrer. */
    private void playStoreWithReferrer() {
        install("com.android.vending", 80837300);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The service and its bind action are registered first, so the referrer client can resolve
        // and bind it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // The bound component answers with a stub whose c returns the referrer bundle below for
        // every request.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", REFERRER);
                // The click is at 100 seconds and the install begins at 200, after it.
                details.putLong("referrer_click_timestamp_seconds", 100);
                details.putLong("install_begin_timestamp_seconds", 200);
                return details;
            }
        });
    }

    /** A report of that kind that holds, once it has come. */
    private static JsonObject report(String kind, Predicate<JsonObject> holds) throws InterruptedException {
        // Waits until some report of that kind matches, then returns the first match; get() can't
        // fail after the wait.
        LocalHttp.await(() -> server.reports(kind).stream().anyMatch(holds));
        return server.reports(kind).stream().filter(holds).findFirst().get();
    }

    /** J16: GAID, referrer, install and env reports, the motivated-user decision, SafetyNet, a GAID change. */
    @Test
    public void mainScreenStartTracksTheInstallAndChecksTheDevice() throws Exception {
        // The lists are Base64, as the server sends them: rootApps names the package installed
        // below, and popularApps one installed app and one not.
        server.setCheckItems("{\"show\":false,\"rootApps\":\"" + list("eu.chainfire.supersu") + "\","
                + "\"popularApps\":\"" + list("com.whatsapp,com.facebook.katana") + "\"}");
        install("eu.chainfire.supersu", 1);
        install("com.whatsapp", 1);
        // A second package on the app's uid is what the env report later gives as parallelName.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName(), "com.clone.host");
        playStoreWithReferrer();
        // the app's start made AppInstall before this test's Play Store was there: made again, as the start does
        AppInstall.instance = null;
        AppInstall.init(app);

        // setup runs the screen's start, which sets off the reports awaited below.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Every report in this test must carry this same GAID.
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        JsonObject install = report("install", r -> true);
        assertEquals(gaid, install.get("gaid").getAsString());
        assertEquals(REFERRER, install.getAsJsonObject("install").get("referrer").getAsString());
        // a referrer other than Play's organic one makes a motivated user
        assertTrue(SocialManager.getInstance().isMotivateUser());
        // sent again (its flag lost), the server's 406 for a known install marks it sent for good
        LocalHttp.await(() -> !AppInstall.getIns(app).installSending);
        // Clearing the sent flag makes checkInstall send the install again.
        PreferenceUtil.putBooleanValue(app, "app_ins_config", "update", false);
        AppInstall.getIns(app).checkInstall(false);
        LocalHttp.await(() -> !AppInstall.getIns(app).installSending);
        // The flag is back to true once the server's answer has come.
        assertTrue(PreferenceUtil.getBooleanValue(app, "app_ins_config", "update", false));

        // Only the env report with root detected is taken, which the listed supersu package
        // causes.
        JsonObject env = report("env", r -> r.get("isRootDevice").getAsBoolean());
        assertEquals(gaid, env.get("gaid").getAsString());
        assertEquals("com.clone.host", env.get("parallelName").getAsString());
        String popular = new String(Base64.decode(env.get("popAppCheckResults").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        // Decoded, the popular apps keep the list's order: whatsapp installed, katana not.
        assertEquals("[{\"name\":\"com.whatsapp\",\"installed\":true},{\"name\":\"com.facebook.katana\",\"installed\":false}]", popular);

        // the server's nonce, attested by Play services, comes back to the server
        JsonObject attested = report("safetynet", r -> true);
        String nonce = new String(Base64.decode(attested.get("nonce").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        // The decoded nonce starts with a fixed prefix followed by the GAID.
        assertTrue(nonce.startsWith("top-statussaver." + gaid + "."));
        // The default is true, so the wait passes only once false has been stored after the
        // attestation.
        LocalHttp.await(() -> !PreferenceUtil.getBooleanValue(app, "common_config", "safety_net", true));

        // the user resets the advertising id; days later the app starts again (a new process holds no id yet)
        app.getSharedPreferences("gms_advertising_id", Context.MODE_PRIVATE).edit().clear().commit();
        // With the stored time at 0 and no GAID held in App, the next start fetches a new id and
        // compares it with the old one.
        PreferenceUtil.putLongValue(app, "app_ins_config", "gaid_update_time", 0L);
        App.getInstance().setGaid(null);
        AppInstall.instance = null;
        AppInstall.init(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        JsonObject change = report("gaid", r -> true);
        // gaidFrom is the first id, and gaidTo is the one the cleared preferences now give.
        assertEquals(gaid, change.get("gaidFrom").getAsString());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), change.get("gaidTo").getAsString());
    }

    /** Play's organic installs: motivated only in a supported country, on a visit 24 to 100 hours after the first. */
    @Test
    public void organicInstallIsMotivatedOnASecondVisitInASupportedCountry() {
        AppInstall.instance = null;
        AppInstall install = AppInstall.getIns(app);
        // checkLocale limits motivation to SIM countries listed in appSupportCountry, and
        // checkSecondEnter requires a later visit.
        install.checkItems = new Gson().fromJson("{\"checkLocale\":true,\"appSupportCountry\":\"id,in\",\"checkSecondEnter\":true}",
                AppEnvCheckItems.class);
        String organic = "utm_source=google-play&utm_medium=organic";
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setSimCountryIso("us");
        // A "us" SIM isn't in "id,in", so the user is not motivated.
        assertFalse(install.checkMotivatedUser(organic));
        phone.setSimCountryIso("in");
        // the first visit is only noted
        assertFalse(install.checkMotivatedUser(organic));
        long hour = 3600 * 1000L;
        // 101 hours ago is past the 100-hour limit, so the user is still not motivated.
        PreferenceUtil.putLongValue(app, "app_ins_config", "first_open_app", System.currentTimeMillis() - 101 * hour);
        assertFalse(install.checkMotivatedUser(organic));
        PreferenceUtil.putLongValue(app, "app_ins_config", "first_open_app", System.currentTimeMillis() - 30 * hour);
        // 30 hours lies within 24 to 100, so the user is motivated and SocialManager marks it.
        assertTrue(install.checkMotivatedUser(organic));
        assertTrue(SocialManager.getInstance().isMotivateUser());
    }

    /** Play services on the device (a host has none): SafetyNet's client may be asked. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Always SUCCESS, whatever the context, so code that checks availability goes on to
            // SafetyNet.
            return ConnectionResult.SUCCESS;
        }
    }
}
