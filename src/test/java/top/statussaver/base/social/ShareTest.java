/*
 * Exercises the app's sharing paths under Robolectric: the invite started from the main screen,
 * and SocialManager.share with each platform constant. Each test checks the intents the activity
 * starts, the toasts, the clipboard and the analytics events. The backend is started once for the
 * class, and every test gets a freshly set-up main screen; tearDown drops the SocialManager
 * singleton so the next test begins with the one its own App.onCreate makes. AnalyticsEvents
 * replaces FirebaseAnalytics.logEvent through the shadow config and collects the platform of each
 * "Share" event into a static list. Sharing apps exist only after installSharingApp registers
 * them, so WhatsApp counts as missing until a test installs it.
 */
package top.statussaver.base.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import top.statussaver.LocalHttp;
import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.activity.main.BaseMainActivity;
import top.statussaver.base.activity.main.HomeReceiverUtil;
import top.statussaver.base.social.entities.ShareInfo;
import top.statussaver.server.BackendServer;

/** J13: the invite from the main screen, and SocialManager.share with each share type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.AnalyticsEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class ShareTest {
    /**
     * The link the expected share texts end with, after a newline, and the only text copy-link
     * puts on the clipboard.
     */
    private static final String INVITE_LINK = "https://www.invite-link.example/gp/ss/HomeInvite";
    /**
     * Set up again for every test; its package manager is where installSharingApp adds apps, and
     * its shadow records the intents the shares start.
     */
    private BaseMainActivity activity;

    /** Keeps the platform of each "Share" event that the app hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsEvents {
        /**
         * Static, so entries from earlier tests would remain; shareSendsEachShareType clears the
         * list before its first share. Entries keep call order, which the final assertion depends
         * on.
         */
        static final ArrayList<String> shares = new ArrayList<>();

        /**
         * Replaces the real logEvent, so no event is sent on; events with any other name are
         * dropped.
         */
        @Implementation
        public void logEvent(String name, Bundle params) {
            if ("Share".equals(name)) {
                // Bundle.getString gives null for a missing key, so a Share event without
                // event_data would add null here.
                shares.add(params.getString("event_data"));
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before the first activity is set up.
        BackendServer.start();
        // the app's start (App.onCreate) makes the SocialManager each test begins with
        SocialManager.onDestroy();
    }

    @Before
    public void setUp() throws Exception {
        // the main screen, where the invite starts
        // a static that outlives an earlier test's Application, as its main screen registered it there
        HomeReceiverUtil.homeReceiver = null;
        // setupActivity takes the activity through create, start and resume, so the main screen is
        // running before any invite or share.
        activity = Robolectric.setupActivity(BaseMainActivity.class);
        LocalHttp.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        // Pairs with the onDestroy in startServer: every test ends by dropping the SocialManager
        // it used.
        SocialManager.onDestroy();
    }

    /** An app on the device that takes shared text. */
    private void installSharingApp(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
        // addActivityIfNotPresent leaves an already added component as it is, so calling this
        // twice for one package adds the filter again rather than a second activity.
        pm.addActivityIfNotPresent(component);
        // Without this filter the package would exist but nothing would resolve a text/plain
        // ACTION_SEND. CATEGORY_DEFAULT is needed because implicit startActivity intents carry
        // that category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * A new ShareInfo on every call, so changes made to one (as withApk makes) never reach a later
     * share. Its share text is expected to be content, newline, url, for example "Look" then the
     * invite link.
     */
    private static ShareInfo link() {
        ShareInfo info = new ShareInfo();
        info.setContent("Look");
        info.setUrl(INVITE_LINK);
        return info;
    }

    @Test
    public void inviteAsksForContactsThenSharesTheInviteToWhatsApp() throws Exception {
        // READ_CONTACTS is not granted yet, so this first invite only asks for the permission.
        BaseMainActivity.onInviteFriends(activity);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // the system's permission screen opens, nothing is shared
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Only the permission screen was started; the null next intent shows that no share
        // followed it.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        installSharingApp(ShareUtil.PACKAGE_WHATSAPP);
        // Second invite: the permission is held and WhatsApp resolves, so the intent goes straight
        // to WhatsApp's package, not through a chooser.
        BaseMainActivity.onInviteFriends(activity);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareUtil.PACKAGE_WHATSAPP, sent.getPackage());
        assertEquals("text/plain", sent.getType());
        // A user who is not motivated yet gets the normal invite text as plain text, with no
        // image.
        assertEquals(activity.getString(R.string.invite_share_text_normal) + "\n" + INVITE_LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
        // WhatsApp's answer marks the share as done
        assertFalse(activity.isShareToWhatsAppSuccess());
        // receiveResult answers the started share intent with RESULT_OK, and the activity records
        // this as a successful share to WhatsApp.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        assertTrue(activity.isShareToWhatsAppSuccess());

        // a motivated user's invite carries the invite image, handed over by the FileProvider (every invite
        // shares, not only the first)
        SocialManager.getInstance().updateUserInfoMotivate(activity);
        // A third invite after updateUserInfoMotivate; WhatsApp is still installed, so it again
        // goes to WhatsApp directly.
        BaseMainActivity.onInviteFriends(activity);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", sent.getType());
        assertEquals(activity.getString(R.string.invite_share_text) + "\n" + INVITE_LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file under getExternalCacheDir is exposed through the fileProvider authority's cache
        // root.
        assertEquals("content://top.statussaver.fileProvider/cache/share_invite.png", image.toString());
        // The image is written out before it is shared; an empty or missing file would give length
        // 0.
        assertTrue(new File(activity.getExternalCacheDir(), "share_invite.png").length() > 0);
    }

    @Test
    public void shareSendsEachShareType() throws Exception {
        AnalyticsEvents.shares.clear();
        // WhatsApp is not installed yet: the share only toasts and starts nothing, but it still
        // logs the first Whatsapp event.
        SocialManager.getInstance().share(activity, SocialManager.PLAT_WHATSAPP, link());
        assertEquals(activity.getString(R.string.whatsapp_no_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        installSharingApp(ShareUtil.PACKAGE_WHATSAPP);
        // A second app that takes shared text, and the only one the "other" chooser keeps as its
        // target.
        installSharingApp("org.example.mail");

        // the app's APK goes to WhatsApp with the image
        File apk = new File(activity.getExternalCacheDir(), "apk/statussaver.apk");
        // Creates the apk subfolder of the external cache. The two bytes only make the file
        // non-empty.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K'});
        }
        // With a local APK path set and shareApk on, the share carries two streams, so the action
        // becomes SEND_MULTIPLE. The image comes from a raw resource and is saved as
        // share_invite.png.
        App.getInstance().setLocalApkPath(apk.getPath());
        ShareInfo withApk = link();
        withApk.setImageUrl("android.resource://" + R.raw.statussaver_share_invite);
        withApk.setSaveImageUrl("share_invite.png");
        withApk.setShareApk(true);
        SocialManager.getInstance().share(activity, SocialManager.PLAT_WHATSAPP, withApk);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The image comes first and the APK second, and both go through the provider's cache root.
        assertEquals("content://top.statussaver.fileProvider/cache/share_invite.png", files.get(0).toString());
        assertEquals("content://top.statussaver.fileProvider/cache/apk/statussaver.apk", files.get(1).toString());

        // "other": the chooser leaves WhatsApp and Facebook out; "all" offers every app
        SocialManager.getInstance().share(activity, SocialManager.PLAT_OTHER, link());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With WhatsApp and the mail app installed and WhatsApp left out, the target is the mail
        // app.
        assertEquals("org.example.mail", target.getPackage());
        assertEquals("Look\n" + INVITE_LINK, target.getStringExtra(Intent.EXTRA_TEXT));
        // The "other" chooser adds no extra entries.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        SocialManager.getInstance().share(activity, SocialManager.PLAT_ALL, link());
        chooser = shadowOf(activity).getNextStartedActivity();
        // The "all" chooser adds exactly one entry beyond its target.
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        SocialManager.getInstance().share(activity, SocialManager.PLAT_COPY_LINK, link());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy-link puts only the URL on the clipboard, without the content text.
        assertEquals(INVITE_LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());

        // each share, and one of an unknown platform, is reported with the platform's name
        SocialManager.getInstance().share(activity, 0, link());
        // Six shares in call order: WhatsApp before and after it was installed both log Whatsapp,
        // then Other, All and copy_link, and Unknown for platform 0.
        assertEquals("[Whatsapp, Whatsapp, Other, All, copy_link, Unknown]", AnalyticsEvents.shares.toString());
    }
}
