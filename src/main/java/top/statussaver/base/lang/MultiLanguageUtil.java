/*
 * Turns a stored language type into a Locale in two ways. attachBaseContext builds a new
 * configuration context for each screen from the stored value. updateLanguage saves the new value,
 * changes the application's live Resources configuration in place, and posts an event. init must
 * run before getInstance is used, because getInstance returns the static field as it stands.
 */
package top.statussaver.base.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Keeps the language the user chose (a LanguageType, in CommSharedUtil under SAVE_LANGUAGE) and applies it:
 * every screen wraps its base context with attachBaseContext, and updateLanguage switches the app's own
 * resources and tells listeners through an OnChangeLanguageEvent.
 */
public class MultiLanguageUtil {
    public static final String SAVE_LANGUAGE = "save_language";

    private static MultiLanguageUtil instance;
    private final Context context;

    private MultiLanguageUtil(Context context) {
        // Keeps the application context, so the singleton never holds on to a screen.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new MultiLanguageUtil(context);
    }

    /**
     * Null before init.
     */
    public static MultiLanguageUtil getInstance() {
        return instance;
    }

    /**
     * A context whose resources use the chosen language; with LANGUAGE_FOLLOW_SYSTEM, the system's.
     */
    public static Context attachBaseContext(Context context) {
        // Copies the configuration so that the source context's own configuration is left
        // unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getLanguageLocale(CommSharedUtil.getInstance(context).getInt(SAVE_LANGUAGE)));
        return context.createConfigurationContext(configuration);
    }

    public void updateLanguage(int languageType) {
        // Saved first, so screens created after this call get the new type through
        // attachBaseContext.
        CommSharedUtil.getInstance(context).putInt(SAVE_LANGUAGE, languageType);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLanguageLocale(languageType));
        // Changes the application's resources in place. Screens already created keep the separate
        // context that attachBaseContext gave them, so they learn of the change only through the
        // event.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        EventBus.getDefault().post(new OnChangeLanguageEvent(languageType));
    }

    private static Locale getLanguageLocale(int languageType) {
        switch (languageType) {
            case LanguageType.LANGUAGE_EN:
                return Locale.ENGLISH;
            case LanguageType.LANGUAGE_INDONESIAN:
                return new Locale("in", "ID");
            default:
                // Resources.getSystem reads the device's configuration, not the app's changed one,
                // so this still follows the system language after updateConfiguration. The first
                // entry of the list is the user's top choice.
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }
}
