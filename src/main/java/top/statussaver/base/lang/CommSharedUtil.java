/*
 * Wraps one private SharedPreferences file, app_info_lang, behind a lazily created shared
 * instance. Reads fall back to the given default, or to 0 or null. Writes go through apply, so the
 * in-memory value changes at once and the disk write happens later.
 */
package top.statussaver.base.lang;

import android.content.Context;
import android.content.SharedPreferences;

public class CommSharedUtil {

    public static CommSharedUtil instance;
    public SharedPreferences preferences;


    public CommSharedUtil(Context context) {
        preferences = context.getSharedPreferences("app_info_lang", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context opens the file; later contexts are ignored.
     */
    public static CommSharedUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CommSharedUtil(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * After removal, reads of the key return their default again.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
