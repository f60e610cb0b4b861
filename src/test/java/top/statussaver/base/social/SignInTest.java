/*
 * Covers the account lifecycle against the embedded backend and a local HTTP server that answers
 * as Google's token endpoint. It checks that the app's start yields a visitor and keeps a saved
 * user, that a login from the main card registers the user and shows coins, that failed logins
 * keep the visitor, and that logout registers a new visitor. setUp resets the server and points
 * the statussaver.oauth system property at the local token endpoint. It also clears
 * HomeReceiverUtil's receiver; tearDown drops the SocialManager and AppInstall singletons and
 * clears the property, so each test starts from the state its own Application builds.
 * savedGoogleUser registers a user through the app's data layer and stores it locally, which is
 * how tests begin already signed in.
 */
package top.statussaver.base.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import top.statussaver.LocalHttp;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.activity.h5.StatusSaverWebViewActivity;
import top.statussaver.base.activity.main.BaseMainActivity;
import top.statussaver.base.activity.main.HomeReceiverUtil;
import top.statussaver.base.activity.main.MainCardLayout;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.base.data.network.bean.UserAccount;
import top.statussaver.base.data.network.bean.UserToken;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.base.social.entities.SocialError;
import top.statussaver.server.BackendServer;

/** J11: the visitor user from the app's start, Google login from the account card, the account and coins shown, logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The current test's Application, used for preferences and to build cards.
     */
    private Application app;
    /**
     * The handle the motivate test uses to count env reports.
     */
    private BackendServer server;
    /** Google's OAuth token endpoint, as the tests hand in the result of Google's sign-in screen. */
    private LocalHttp google;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
        // the app's start (App.onCreate) makes the SocialManager and AppInstall each test begins with
        SocialManager.onDestroy();
        // Cleared as well, so AppInstall.getIns builds its state from each test's Application.
        AppInstall.instance = null;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a static that outlives an earlier test's Application, as its main screen registered it there
        HomeReceiverUtil.homeReceiver = null;
        // start is called again to get the server handle; reset runs before every test so its
        // state begins empty.
        server = BackendServer.start();
        server.reset();
        google = new LocalHttp();
        // The endpoint returns access token google-at, the same token savedGoogleUser registers
        // with. Clearing google.files later makes this request fail.
        google.files.put("/token", "{\"access_token\":\"google-at\",\"token_type\":\"Bearer\"}".getBytes(StandardCharsets.UTF_8));
        // Points the sign-in's token request at the local server; tearDown clears it so no later
        // test uses a closed server.
        System.setProperty("statussaver.oauth", google.url("/token"));
    }

    @After
    public void tearDown() {
        SocialManager.onDestroy();
        AppInstall.instance = null;
        // Closed after the singletons are dropped, and before the property that points at it is
        // cleared.
        google.close();
        System.clearProperty("statussaver.oauth");
    }

    /** What Google's sign-in screen returns for a signed-in account. */
    private static Intent signInResult() throws Exception {
        // zab builds the account from JSON. The id g-42 and serverAuthCode auth-code-1 match what
        // savedGoogleUser stores and what the login assertions expect.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-42\",\"email\":\"ann@example.org\","
                + "\"displayName\":\"Ann\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],"
                + "\"obfuscatedIdentifier\":\"o\",\"serverAuthCode\":\"auth-code-1\"}");
        // A success status under the keys the sign-in result is read from; with RESULT_OK this
        // completes a login.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** A Google user registered on the server by an earlier login, as SocialManager saves it. */
    private UserInfo savedGoogleUser() {
        UserInfo google = new UserInfo();
        google.setOpenId("g-42");
        google.setAccountType(SocialManager.PLAT_GOOGLE_PLUS);
        google.setServerAuthCode("auth-code-1");
        // Registers on the backend with the token the endpoint hands out and waits for it with
        // blockingFirst. The server's token is then merged into the Google profile and stored as
        // the local user, which is returned so a test can compare access tokens later.
        UserToken token = App.getInstance().getDataStatusSaver()
                .registerUser("google-at", app.getPackageName(), 0, null, "gaid", "en").blockingFirst();
        UserInfo user = UserInfo.readFromUserToken(token, google);
        SocialUtil.saveUserInfo(app, user);
        return user;
    }

    @Test
    public void theStartGivesAVisitorAndKeepsARegisteredUser() {
        UserInfo visitor = SocialManager.getInstance().getUserInfo();
        assertEquals(SocialManager.VISITOR, visitor.getAccountType());
        // A visitor's openId is the empty string, not null.
        assertEquals("", visitor.getOpenId());
        assertFalse(SocialManager.getInstance().isUserLogin());
        // The visitor is not stored locally as a user, so the lookup gives null.
        assertNull(SocialUtil.getLocalUser(app, false));

        savedGoogleUser();
        // Dropping the singleton and initialising a new one reads the saved user back, as a
        // restart would, so the user stays logged in.
        SocialManager.onDestroy();
        SocialManager.getInstance().init(app);
        assertEquals("g-42", SocialManager.getInstance().getUserInfo().getOpenId());
        assertTrue(SocialManager.getInstance().isUserLogin());
    }

    @Test
    public void loginFromTheCardRegistersTheUserAndShowsItsCoins() throws Exception {
        // Earning is enabled and the user made motivated before the screen starts, so the login
        // leads to the gift and the earning center.
        AppInstall.getIns(app).updateAppEarn(true);
        SocialManager.getInstance().updateUserInfoMotivate(app);
        // the main screen holds the card and hands the sign-in screen's result on to SocialManager
        BaseMainActivity activity = Robolectric.setupActivity(BaseMainActivity.class);
        // Set as the activity's content so its buttons and coin text sit in the activity's window.
        MainCardLayout card = new MainCardLayout(activity);
        activity.setContentView(card);

        // first open: the button explains first, the dialog's action opens Google's sign-in screen
        card.findViewById(R.id.btn_login_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SocialUtil.RC_GOOGLE_SIGN_IN, signIn.requestCode);
        // The sign-in screen is started for a result with RC_GOOGLE_SIGN_IN, so its answer comes
        // back through the activity.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.intent.getComponent().getClassName());

        // The activity hands this result to SocialManager, which requests the token and registers
        // the user. That work finishes off the main thread, hence the waits below.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signInResult());
        // a motivated user gets the new-user gift and the earning center after the login
        TextView coins = card.findViewById(R.id.my_coin);
        // Waits until the coin text equals GIFT_COINS, that is, until the new-user gift has been
        // applied.
        LocalHttp.await(() -> String.valueOf(BackendServer.GIFT_COINS).equals(coins.getText().toString()));

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.user_login_success)));
        assertEquals("g-42", SocialUtil.getLocalUser(app, false).getOpenId());
        assertTrue(SocialManager.getInstance().isUserLogin());
        // After registering, the data layer carries a Bearer authorization for its requests.
        assertTrue(App.getInstance().getDataStatusSaver().getAuthorization().startsWith("Bearer "));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.btn_login_action).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_earn_action).getVisibility());
        // The earning center is the next activity started after the login.
        Intent center = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusSaverWebViewActivity.class.getName(), center.getComponent().getClassName());
    }

    @Test
    public void theCardStaysHiddenForAUserThatIsNotMotivatedUntilItsLevelRises() throws Exception {
        // A plain Activity is enough here, since only the card's own behaviour is checked.
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppInstall.getIns(app).updateAppEarn(true);
        savedGoogleUser();
        SocialManager.getInstance().init(app);
        MainCardLayout card = new MainCardLayout(activity);
        // init loads the account in the background; waiting for an account id makes sure the card
        // has reached its first state.
        LocalHttp.await(() -> SocialManager.getInstance().getUserInfo().getAccountId() != null);
        // Signed in with earning enabled but not motivated, so the whole card stays hidden.
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.btn_earn_action).getVisibility());

        // a motivate level that rises shows the card and forces the install environment report
        UserAccount account = new UserAccount();
        // Same account id, 250 coins and motivate type 1.
        account.setId(SocialManager.getInstance().getAccountId());
        account.setCoins(250);
        account.setMotivateType(1);
        // Counted before the update, so the wait below passes only on a new env report.
        int envReports = server.reports("env").size();
        SocialManager.getInstance().updateUserInfo(app, account);
        // The card and its coin text change within updateUserInfo itself; only the report is
        // awaited.
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("250", ((TextView) card.findViewById(R.id.my_coin)).getText().toString());
        LocalHttp.await(() -> server.reports("env").size() > envReports);
    }

    @Test
    public void aFailedLoginReportsTheErrorAndKeepsTheVisitor() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MainCardLayout card = new MainCardLayout(activity);
        List<SocialError> errors = new ArrayList<>();
        // Collects every error SocialManager reports, so the two failure paths can be counted one
        // after the other.
        SocialManager.getInstance().registerCallback(new SocialCallBack() {
            public void onSocialSuccess(UserInfo userInfo) {
            }

            public void onSocialError(SocialError error) {
                errors.add(error);
            }

            public void onUpdateUserInfo(UserInfo userInfo) {
            }
        });

        // the sign-in screen closes without an account
        SocialManager.getInstance().login(activity, SocialManager.PLAT_GOOGLE_PLUS);
        // A canceled result with no data fails at once, on this thread: one error, the failure
        // toast, and the login button still shown.
        SocialManager.getInstance().handleActivityResult(SocialUtil.RC_GOOGLE_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(1, errors.size());
        assertEquals(activity.getString(R.string.user_login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_login_action).getVisibility());

        // Google refuses the server auth code: nothing is registered
        google.files.clear();
        SocialManager.getInstance().handleActivityResult(SocialUtil.RC_GOOGLE_SIGN_IN, Activity.RESULT_OK, signInResult());
        // This failure is reported after background work, so its arrival is awaited, unlike the
        // canceled case.
        LocalHttp.await(() -> errors.size() == 2);
        // The token failure is reported with error code -1.
        assertEquals(-1, errors.get(1).getErrorCode());
        assertFalse(SocialManager.getInstance().isUserLogin());
        assertEquals(SocialManager.VISITOR, SocialManager.getInstance().getUserInfo().getAccountType());
        // Nothing was registered, so no authorization was set.
        assertNull(App.getInstance().getDataStatusSaver().getAuthorization());
    }

    @Test
    public void logoutReturnsToAVisitorThatTheServerRegisters() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Kept so its access token can be compared with the visitor's after logout.
        UserInfo google = savedGoogleUser();
        SocialManager.getInstance().init(app);

        SocialManager.getInstance().logout(activity, SocialManager.PLAT_GOOGLE_PLUS);
        // Waits for both the visitor type and a non-empty access token. The type alone could
        // appear before the server has registered the new visitor.
        LocalHttp.await(() -> SocialManager.getInstance().getUserInfo().getAccountType() == SocialManager.VISITOR
                && !TextUtils.isEmpty(SocialManager.getInstance().getUserAccessToken()));
        assertFalse(SocialManager.getInstance().isUserLogin());

        assertEquals("", SocialManager.getInstance().getUserInfo().getOpenId());
        // The local store now holds the visitor, whose openId is empty rather than null.
        assertEquals("", SocialUtil.getLocalUser(app, false).getOpenId());
        // The new visitor has a different token from the Google user's.
        assertFalse(google.getAccessToken().equals(SocialManager.getInstance().getUserAccessToken()));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.user_logout_success)));
    }
}
