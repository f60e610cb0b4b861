/*
 * Checks the in-app language choice. BaseMainActivity.onChangeLanguage stores a LanguageType
 * through CommSharedUtil, applies it to the application's resources and, when asked, restarts
 * MainActivity with a cleared task. An activity built from that intent must take the stored
 * language even with the device set to another one. setUp resets the shared BackendServer and
 * prepares MainScreen; tearDown drops CommSharedUtil's singleton and ends MainScreen. A second
 * test maps locale strings to LanguageType through AppUtil.
 */
package top.statussaver.base.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import top.statussaver.MainScreen;
import top.statussaver.base.activity.main.BaseMainActivity;
import top.statussaver.base.utils.AppUtil;
import top.statussaver.server.BackendServer;
import top.statussaver.status.ui.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MultiLanguageUtilTest {
    /**
     * Taken from Locale rather than written out, so the comparison holds whichever code the JDK
     * returns for Indonesian.
     */
    private static final String INDONESIAN = new Locale("in").getLanguage();
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start().reset();
        app = RuntimeEnvironment.getApplication();
        MainScreen.prepare();
    }

    @After
    public void tearDown() {
        // the stored choice outlives this test's Application through the static instance
        CommSharedUtil.instance = null;
        MainScreen.end(null);
    }

    private static String language(Context context) {
        // The first locale of the context's current configuration.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** J15: a language chosen on the main screen is kept, applied, and reaches the screen its restart opens; "follow system" gives the system's back in place. */
    @Test
    public void chosenLanguageAppliesToTheRestartedMainScreen() {
        BaseMainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // true asks for the restart; the choice is stored as LANGUAGE_INDONESIAN and applied to
        // the application at once.
        main.onChangeLanguage("in", true);
        assertEquals(LanguageType.LANGUAGE_INDONESIAN, CommSharedUtil.getInstance(app).getInt(MultiLanguageUtil.SAVE_LANGUAGE));
        assertEquals(INDONESIAN, language(app));
        assertFalse(main.hasHomeReceiver);

        Intent restart = shadowOf(app).getNextStartedActivity();
        // Checked by mask: the restart must clear the task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(restart, 0).activityInfo.name);
        // the new screen starts from the device's configuration: only the kept choice can give it the language
        RuntimeEnvironment.setQualifiers("en-rUS");
        BaseMainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(INDONESIAN, language(again));

        again.onChangeLanguage("es", false);
        // false means no restart activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // "es" isn't a kept language, so it is stored as FOLLOW_SYSTEM, matching
        // localeGivesLanguageType.
        assertEquals(LanguageType.LANGUAGE_FOLLOW_SYSTEM, CommSharedUtil.getInstance(app).getInt(MultiLanguageUtil.SAVE_LANGUAGE));
        // The application's language goes back to the system configuration's first locale.
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage(), language(app));
    }

    @Test
    public void localeGivesLanguageType() {
        assertEquals(LanguageType.LANGUAGE_EN, AppUtil.getLanguageTypeFromLocale("en_US"));
        assertEquals(LanguageType.LANGUAGE_INDONESIAN, AppUtil.getLanguageTypeFromLocale("in"));
        // Both "in" and "id-ID" give Indonesian; unmapped codes and null fall to FOLLOW_SYSTEM.
        assertEquals(LanguageType.LANGUAGE_INDONESIAN, AppUtil.getLanguageTypeFromLocale("id-ID"));
        assertEquals(LanguageType.LANGUAGE_FOLLOW_SYSTEM, AppUtil.getLanguageTypeFromLocale("es"));
        assertEquals(LanguageType.LANGUAGE_FOLLOW_SYSTEM, AppUtil.getLanguageTypeFromLocale(null));
    }
}
