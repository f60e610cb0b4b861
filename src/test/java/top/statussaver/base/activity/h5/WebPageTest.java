/*
 * Drives the web screen and the main screen's center tab through their WebView clients. Links with
 * the app's schemes go to shouldOverrideUrlLoading, and the tests then check the activities
 * started, toasts, dialogs, reports to BackendServer and loaded URLs. Robolectric's WebView loads
 * nothing, so page events are raised by hand through the client, and loads are read back as the
 * last loaded URL, often after loading about:blank so that a reload shows. SocialManager and Glide
 * are torn down after each test and any main screen is ended, so nothing carries over.
 */
package top.statussaver.base.activity.h5;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alsatec.fineadsdk.ui.ADBottomDialog;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.alsatec.fineadsdk.ui.NativeBannerDialogFragment;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import top.statussaver.LocalHttp;
import top.statussaver.MainScreen;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.glide.MyAppGlideModule;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.social.SocialUtil;
import top.statussaver.server.BackendServer;
import top.statussaver.status.ui.main.MainActivity;
import top.statussaver.status.ui.saver.StatusCenterFragment;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String PAGE = "https://page.example/offers";
    private static final String OTHER = "https://page.example/other";
    private Application app;
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
        // the app's start makes the SocialManager each test begins with
        SocialManager.onDestroy();
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        SocialManager.onDestroy();
        // MainScreen.end accepts null, for tests that never opened the main screen.
        MainScreen.end(main);
    }

    private StatusSaverWebViewActivity page(Intent intent) {
        return Robolectric.buildActivity(StatusSaverWebViewActivity.class, intent).setup().get();
    }

    private StatusSaverWebViewActivity page(String url) {
        return page(new Intent(app, StatusSaverWebViewActivity.class).putExtra("content_url", url));
    }

    private static WebViewClientFragment fragment(StatusSaverWebViewActivity page) {
        // The screen's fragment sits directly in android.R.id.content.
        return (WebViewClientFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String loaded(StatusSaverWebViewActivity page) {
        return shadowOf(fragment(page).mWebView).getLastLoadedUrl();
    }

    /** The page navigates to url: the WebView asks its client, which takes the app's schemes. */
    private static StatusSaverWebViewActivity send(StatusSaverWebViewActivity page, String url) {
        WebView web = fragment(page).mWebView;
        // true means the client handled the link instead of letting the WebView load it; the url
        // doubles as the failure message.
        assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // Idling runs the work the handler posted to the main looper.
        shadowOf(getMainLooper()).idle();
        return page;
    }

    @Test
    public void centerPageLoadsItsUrlAndRetriesWhenOffline() {
        MainScreen.prepare();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the center tab start offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Kept in the field so that tearDown ends the screen even if an assertion fails.
        main = MainScreen.start();
        StatusCenterFragment center = null;
        // The center tab is found among the main screen's fragments by its type.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof StatusCenterFragment) center = (StatusCenterFragment) f;
        }
        WebView web = center.mWebView;
        View retry = center.getView().findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // While offline, the WebView stays hidden and nothing has been loaded.
        assertEquals(View.GONE, web.getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());

        // back online, retry loads the page; it starts but does not finish within 20 s: retry again
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        // The retry button hides as soon as it is clicked, and the load starts at once.
        assertEquals(View.GONE, retry.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The center URL starts with its events path and a locale query.
        assertTrue(url, url.startsWith("https://www.statuscenter.example/events?locale="));
        // Only the start is reported, so after 20 s on Robolectric's clock the page counts as
        // stuck and retry shows again.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // This time both start and finish are reported, so the next retry leaves the page shown.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        retry.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void pageSchemesReachTheApp() throws Exception {
        StatusSaverWebViewActivity page = page(PAGE);
        ShadowActivity screen = shadowOf(page);
        WebView web = fragment(page).mWebView;
        // An ordinary https link is left to the WebView, so the client returns false.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, OTHER));

        // lunchintent:// starts the intent, limited to browsable activities (a named component is dropped)
        send(page, "lunchintent://intent:#Intent;action=android.intent.action.STATUS_CHECK_IN;"
                + "component=top.statussaver/top.statussaver.app.SplashActivity;end");
        Intent launched = screen.getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.STATUS_CHECK_IN", launched.getAction());
        assertTrue(launched.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(launched.getComponent());
        // Cleared so that the next checks see only activities started after this point.
        screen.clearNextStartedActivities();
        // launchoffer:// starts the offer app and reports it active; an app that isn't installed: nothing
        send(page, "launchoffer://?pkgName=com.example.game&activeId=41");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(screen.getNextStartedActivity());
        // The game is registered with a launcher filter so that the package manager finds a launch
        // intent for it.
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // The same kind of offer now starts the game's launcher activity.
        send(page, "launchoffer://?pkgName=com.example.game&activeId=42");
        assertEquals(game, screen.getNextStartedActivity().getComponent());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        BackendServer server = BackendServer.start();
        // The app_active report is sent off the main thread, so the test polls until the server
        // has one.
        LocalHttp.await(() -> server.reports("app_active").size() > 0);
        JsonObject active = server.reports("app_active").get(0);
        assertEquals("com.example.game", active.get("packageName").getAsString());
        // The first report belongs to activeId 42, so the offer with 41 for the missing app sent
        // none.
        assertEquals("42", active.get("activeId").getAsString());
        // the page's intent is kept to the offer app
        send(page, "launchoffer://?pkgName=com.example.game&activeId=43&intent=" + Uri.encode("intent:#Intent;action=com.example.game.PLAY;end"));
        launched = screen.getNextStartedActivity();
        assertEquals("com.example.game.PLAY", launched.getAction());
        assertEquals("com.example.game", launched.getPackage());
        screen.clearNextStartedActivities();
        // share://whatsapp goes to WhatsApp (not installed here); share:// to any other app: the system share
        send(page, "share://whatsapp?url=" + Uri.encode("https://invite.example/1"));
        assertEquals(app.getString(R.string.whatsapp_no_install), ShadowToast.getTextOfLatestToast());
        send(page, "share://all?title=Join&url=" + Uri.encode("https://invite.example/1"));
        // The shared text joins the title and the url with a newline.
        assertEquals("Join\nhttps://invite.example/1", screen.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // applogin:// opens Google's sign-in screen; applogout:// signs out
        send(page, "applogin://");
        assertEquals(SocialUtil.RC_GOOGLE_SIGN_IN, screen.getNextStartedActivityForResult().requestCode);
        send(page, "applogout://");
        // Google's sign-out answers on its own thread
        LocalHttp.await(() -> ShadowToast.showedToast(app.getString(R.string.user_logout_success)));

        // refresh:// reloads the page, appexecute:// runs the named script
        web.loadUrl("about:blank");
        send(page, "refresh://");
        // The reload adds a locale query to the page URL.
        assertTrue(loaded(page).startsWith(PAGE + "?locale="));
        send(page, "appexecute://refreshUserCoins()");
        // The script is run as a javascript: URL.
        assertEquals("javascript:refreshUserCoins()", loaded(page));
        // preload:// fetches the image into Glide's disk cache
        try (LocalHttp images = new LocalHttp()) {
            images.files.put("/gift.png", LocalHttp.png(32, 32));
            File cache = MyAppGlideModule.getImageCacheDir(app);
            send(page, "preload://" + Uri.encode(images.url("/gift.png")));
            // DiskLruCache stores each finished entry as a file ending in ".0", so such a file
            // means the image was fetched and written.
            LocalHttp.await(() -> cache.list((dir, name) -> name.endsWith(".0")) != null
                    && cache.list((dir, name) -> name.endsWith(".0")).length > 0);
        }

        // homepage:// and webexit:// close the screen
        assertTrue(send(page(PAGE), "homepage://").isFinishing());
        assertTrue(send(page, "webexit://").isFinishing());
    }

    @Test
    public void adSchemesShowTheirDialogsAndEndCleanlyOnNoFill() {
        StatusSaverWebViewActivity page = page(PAGE);
        WebViewClientFragment fragment = fragment(page);
        FragmentManager fragments = page.getSupportFragmentManager();
        // tips:// shows a native ad at the bottom, or centred (type=center) as the "ads" dialog
        send(page, "tips://?title=Bonus&summary=Watch");
        // The bottom form is a plain Dialog, while the centred form is a fragment tagged "ads".
        assertTrue(ShadowDialog.getLatestDialog() instanceof ADBottomDialog);
        send(page, "tips://?type=center&title=Bonus");
        assertTrue(fragments.findFragmentByTag("ads") instanceof ImageAdDialogFragment);
        // tipsnativebanner:// and tipsauto:// (an id without a config) show a native banner dialog
        for (String url : new String[]{"tipsnativebanner://?title=Bonus", "tipsauto://?id=9999&title=Bonus"}) {
            ((ImageAdDialogFragment) fragments.findFragmentByTag("ads")).dismissAllowingStateLoss();
            send(page, url);
            assertTrue(url, fragments.findFragmentByTag("ads") instanceof NativeBannerDialogFragment);
        }

        // banners, splashes and native cards: no network fills them, the container stays empty
        for (String url : new String[]{"banner://?id=2001", "tipsbanner://?id=9999", "splash://?id=2001",
                "tipssplash://?id=9999", "nativeads://?interval=30", "nativebanner://?interval=30"}) {
            send(page, url);
        }
        // Five seconds of Robolectric time let every network answer no fill before the container
        // is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, fragment.mAdContainer.getChildCount());
        // bannerremove:// empties the container
        fragment.mAdContainer.addView(new View(page));
        send(page, "bannerremove://");
        assertEquals(0, fragment.mAdContainer.getChildCount());
    }

    @Test
    public void pageBridgeRequestBackGoesBackThenClosesAtTheStartPage() throws Exception {
        StatusSaverWebViewActivity page = page(PAGE);
        WebView web = fragment(page).mWebView;
        // The fragment itself is the JavaScript interface registered under the name "android".
        WebViewFragment bridge = (WebViewFragment) shadowOf(web).getJavascriptInterface("android");
        // With history present, requestBack must go back instead of closing.
        shadowOf(web).setCanGoBack(true);
        // page scripts call the bridge on a background thread
        Thread script = new Thread(bridge::requestBack);
        script.start();
        // join waits for the bridge call, and idling then runs the goBack it handed to the main
        // thread.
        script.join();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // going back onto the start page closes the screen
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE + "?startpage=true", null);
        assertTrue(page.isFinishing());

        // no history left: the screen closes
        StatusSaverWebViewActivity other = page(OTHER);
        ((WebViewFragment) shadowOf(fragment(other).mWebView).getJavascriptInterface("android")).requestBack();
        shadowOf(getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void webScreenOpensPagesAndTheEarningCenterAndLogsIn() throws Exception {
        StatusSaverWebViewActivity page = page(PAGE);
        StatusSaverWebViewActivity.startCenterActivity(page);
        // The center is started for result 1004, and a page built from that intent loads the
        // center's events URL.
        ShadowActivity.IntentForResult center = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1004, center.requestCode);
        assertTrue(loaded(page(center.intent)).startsWith("https://www.statuscenter.example/events?locale="));
        // openweburl:// opens a page with its title
        send(page, "openweburl://?url=" + Uri.encode(OTHER) + "&title=Offers");
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        StatusSaverWebViewActivity other = page(opened);
        assertEquals("Offers", other.getTitle().toString());
        assertTrue(loaded(other).startsWith(OTHER + "?locale="));

        // applogin://: Google's sign-in screen answers with an account, whose server auth code is
        // exchanged for an access token that the server registers; the new user token reloads the page
        try (LocalHttp oauth = new LocalHttp()) {
            oauth.files.put("/token", "{\"access_token\":\"google-access-1\"}".getBytes());
            // The property points the app's token exchange at the local /token answer, so the code
            // exchange yields google-access-1; finally clears it.
            System.setProperty("statussaver.oauth", oauth.url("/token"));
            send(other, "applogin://");
            Intent signIn = shadowOf(other).getNextStartedActivityForResult().intent;
            // play-services-auth's own reader of a signed-in account (the JSON it stores)
            GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1\",\"email\":\"ann@example.com\","
                    + "\"displayName\":\"Ann\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g-1\","
                    + "\"grantedScopes\":[],\"serverAuthCode\":\"auth-code-1\"}");
            // The result intent carries the account and a success status under the keys that
            // play-services-auth reads.
            Intent signedIn = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
            // Cleared first so that the reload after login shows as a new loaded URL.
            fragment(other).mWebView.loadUrl("about:blank");
            // Feeding the result to the screen starts the exchange, the registration and the
            // reload, which finish on other threads; hence the wait.
            shadowOf(other).receiveResult(signIn, Activity.RESULT_OK, signedIn);
            LocalHttp.await(() -> loaded(other).startsWith(OTHER)
                    && ShadowToast.showedToast(app.getString(R.string.user_login_success)));
            assertTrue(SocialManager.getInstance().isUserLogin());

            // applogout:// leaves a registered visitor, which is no sign-in: applogin:// signs in again
            send(other, "applogout://");
            // Logout leaves a visitor account with its own access token, which the test waits for.
            LocalHttp.await(() -> SocialManager.getInstance().getUserInfo().getAccountType() == SocialManager.VISITOR
                    && !TextUtils.isEmpty(SocialManager.getInstance().getUserAccessToken()));
            assertFalse(SocialManager.getInstance().isUserLogin());
            // The visitor token is kept to compare against after signing in again.
            String visitorToken = SocialManager.getInstance().getUserAccessToken();
            send(other, "applogin://");
            shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_OK, signedIn);
            LocalHttp.await(() -> SocialManager.getInstance().isUserLogin());
            // Signing in again must swap the visitor's token for a new one, and the data layer
            // sends that token as a Bearer authorization.
            assertNotEquals(visitorToken, SocialManager.getInstance().getUserAccessToken());
            assertEquals("Bearer " + SocialManager.getInstance().getUserAccessToken(), App.getInstance().getDataStatusSaver().getAuthorization());
        } finally {
            System.clearProperty("statussaver.oauth");
        }
        // The open id comes from the account's id, g-1.
        assertEquals("g-1", SocialManager.getInstance().getUserInfo().getOpenId());

        // the opened page asks its caller to refresh (refreshupperlayer://) and closes: the caller reloads
        send(other, "refreshupperlayer://");
        assertFalse(other.isFinishing());
        send(other, "webexit://");
        fragment(page).mWebView.loadUrl("about:blank");
        // The opener gets the other screen's result code and intent as if that screen had
        // returned, and reloads its own page in response.
        shadowOf(page).receiveResult(opened, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        assertTrue(loaded(page).startsWith(PAGE + "?locale="));
    }
}
