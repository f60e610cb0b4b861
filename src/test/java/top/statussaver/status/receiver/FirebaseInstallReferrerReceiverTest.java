/*
 * Sends install-referrer broadcasts to the app and checks that only a non-empty referrer sets the
 * sp_name_is_utm_user flag in the sp_name_status preferences. sendReferrer idles the main looper
 * after every broadcast, so the receiver has run before each assertion.
 */
package top.statussaver.status.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import top.statussaver.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstallReferrerReceiverTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    private static void sendReferrer(Context context, String referrer) {
        // The action and extra key are the ones the receiver is expected to handle.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyANonEmptyReferrerMarksTheUtmUser() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("sp_name_status", Context.MODE_PRIVATE);

        sendReferrer(app, "");
        // An empty referrer leaves the key absent, which is stricter than checking it is not true.
        assertFalse(prefs.contains("sp_name_is_utm_user"));

        sendReferrer(app, "utm_source=google-play&utm_medium=organic");
        // Read with a false default, so the check passes only if the receiver stored true.
        assertTrue(prefs.getBoolean("sp_name_is_utm_user", false));
    }
}
