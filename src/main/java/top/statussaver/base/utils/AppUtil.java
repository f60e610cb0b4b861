/*
 * Locale, country, install-check and URL helpers that read device state through the given Context.
 * firstLogin is the only state kept, a static flag that starts as true.
 */
package top.statussaver.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import top.statussaver.app.BuildConfig;
import top.statussaver.base.lang.LanguageType;

public class AppUtil {
    /**
     * Cleared when the user logs out.
     */
    public static boolean firstLogin = true;

    /**
     * Language code of the locale the context's resources use, e.g. "en" or "in".
     */
    public static String getUserLocale(Context context) {
        // Reads the resources' configuration, so a context wrapped by
        // MultiLanguageUtil.attachBaseContext gives the chosen language rather than the system's.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * The language part of a locale ("in", "in_ID", "id-ID", "en_US") picks the type; "id" is what
     * newer Java gives for Indonesian, "in" what Android gives. Anything else follows the system.
     */
    public static int getLanguageTypeFromLocale(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return LanguageType.LANGUAGE_FOLLOW_SYSTEM;
        }
        // Splits on '_' or '-' and lowers the case; for example, "id-ID" gives "id" and so the
        // Indonesian type, while "EN_us" gives "en".
        String language = locale.split("[_-]")[0].toLowerCase(Locale.ROOT);
        if ("en".equals(language)) {
            return LanguageType.LANGUAGE_EN;
        } else if ("in".equals(language) || "id".equals(language)) {
            return LanguageType.LANGUAGE_INDONESIAN;
        }
        return LanguageType.LANGUAGE_FOLLOW_SYSTEM;
    }

    /**
     * Lower-case ISO country code: the SIM's, else the mobile network's, else the device locale's.
     */
    public static String getUserCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            // The SIM's country comes first; an empty answer, for example with no SIM, falls
            // through to the network's country.
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            // The locale's country can be empty, for example for a locale with a language only, so
            // the result can be an empty string.
            country = Locale.getDefault().getCountry();
        }
        // Locale.getCountry gives upper case, for example "ID", which becomes "id" here.
        return country.toLowerCase(Locale.ROOT);
    }

    /**
     * 1 when the package is installed, 0 when it is not, -1 for an empty name (nothing to check).
     */
    public static int isInstallApp(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return -1;
        }
        try {
            // Flag 0 asks for basic information only. Packages hidden from this app by Android's
            // package visibility rules also throw NameNotFoundException and count as not
            // installed.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Adds the app's language, package and version to a web page URL (keeping its own query), then any extra
     * params. Null for a null URL.
     */
    public static String appendWebUrl(Context context, String url, Map<String, String> params) {
        if (url == null) {
            return null;
        }
        // appendQueryParameter encodes each value and keeps the URL's existing query. A key that
        // is already present is added again rather than replaced.
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("locale", getUserLocale(context))
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("ver", String.valueOf(BuildConfig.VERSION_CODE));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Extra params come after the three fixed ones, so a key such as "locale" passed
                // here appears twice.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }
}
