package top.statussaver.base.lang;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

import top.statussaver.base.utils.AppUtil;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiLanguageUtilTest {
    private static final String INDONESIAN = new Locale("in").getLanguage();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommSharedUtil.instance = null;
        MultiLanguageUtil.init(app);
    }

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** J15: a chosen language reaches the app and every screen's base context; "follow system" gives it back. */
    @Test
    public void chosenLanguageAppliesToScreensUntilSystemIsFollowedAgain() {
        MultiLanguageUtil.getInstance().updateLanguage(AppUtil.getLanguageTypeFromLocale("in"));
        assertEquals(INDONESIAN, language(MultiLanguageUtil.attachBaseContext(app)));
        assertEquals(INDONESIAN, AppUtil.getUserLocale(app));

        MultiLanguageUtil.getInstance().updateLanguage(LanguageType.LANGUAGE_FOLLOW_SYSTEM);
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage(),
                language(MultiLanguageUtil.attachBaseContext(app)));
    }

    @Test
    public void localeGivesLanguageType() {
        assertEquals(LanguageType.LANGUAGE_EN, AppUtil.getLanguageTypeFromLocale("en_US"));
        assertEquals(LanguageType.LANGUAGE_INDONESIAN, AppUtil.getLanguageTypeFromLocale("in"));
        assertEquals(LanguageType.LANGUAGE_INDONESIAN, AppUtil.getLanguageTypeFromLocale("id-ID"));
        assertEquals(LanguageType.LANGUAGE_FOLLOW_SYSTEM, AppUtil.getLanguageTypeFromLocale("es"));
        assertEquals(LanguageType.LANGUAGE_FOLLOW_SYSTEM, AppUtil.getLanguageTypeFromLocale(null));
    }
}
