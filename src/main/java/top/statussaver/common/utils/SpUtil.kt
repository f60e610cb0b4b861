/*
 * Static helpers over Android SharedPreferences. Every call names a preference file and a key.
 * Each write uses apply(), which updates the in-memory copy at once and writes to disk in the
 * background. Most methods open the file in MODE_PRIVATE through getPreferences, while the
 * ByMultiProcess variants open it with MODE_MULTI_PROCESS. Only the two-argument getIsContainKey
 * uses the context stored by init, so init must run before that call.
 */
package top.statussaver.common.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class SpUtil {
    companion object {
        /**
         * Holds the application context rather than the caller's context, and stays null until
         * init runs.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        fun init(context: Context) {
            this.appContext = context.applicationContext
        }

        fun putBooleanValue(context: Context, spName: String, key: String, value: Boolean) {
            getPreferences(context, spName).edit().putBoolean(key, value).apply()
        }

        fun getBooleanValue(context: Context, spName: String, key: String, defValue: Boolean): Boolean {
            return getPreferences(context, spName).getBoolean(key, defValue)
        }

        /**
         * MODE_MULTI_PROCESS makes Android reread the file when it is fetched, so values written
         * by another process can be seen; the MODE_PRIVATE helpers do not get this.
         */
        fun putBooleanValueByMultiProcess(context: Context, spName: String, key: String, value: Boolean) {
            context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS).edit().putBoolean(key, value).apply()
        }

        fun getBooleanValueByMultiProcess(context: Context, spName: String, key: String, defValue: Boolean): Boolean {
            return context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS).getBoolean(key, defValue)
        }

        fun putIntValue(context: Context, spName: String, key: String, value: Int) {
            getPreferences(context, spName).edit().putInt(key, value).apply()
        }

        fun getIntValue(context: Context, spName: String, key: String, defValue: Int): Int {
            return getPreferences(context, spName).getInt(key, defValue)
        }

        fun putIntValueByMultiProcess(context: Context, spName: String, key: String, value: Int) {
            context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS).edit().putInt(key, value).apply()
        }

        fun getIntValueByMultiProcess(context: Context, spName: String, key: String, defValue: Int): Int {
            return context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS).getInt(key, defValue)
        }

        fun getIsContainKey(context: Context, spName: String, key: String): Boolean {
            return getPreferences(context, spName).contains(key)
        }

        /**
         * Throws NullPointerException through !! if init has not been called yet.
         */
        fun getIsContainKey(spName: String, key: String): Boolean {
            return getPreferences(appContext!!, spName).contains(key)
        }

        /**
         * Every non-multi-process helper goes through here, so changing the mode here changes all
         * of them.
         */
        fun getPreferences(context: Context, spName: String): SharedPreferences {
            return context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        }

        /**
         * 偏好名
         */
        fun addPreferenceKey(context: Context, spName: String, key: String) {
            // Marks a key as present by storing true under it; getIsContainKey or getBooleanValue
            // can detect it later, and removePreferenceKey undoes it.
            getPreferences(context, spName).edit().putBoolean(key, true).apply()
        }

        fun removePreferenceKey(context: Context, spName: String, key: String) {
            getPreferences(context, spName).edit().remove(key).apply()
        }

        /**
         * 删除偏好
         */
        fun clearPreference(context: Context, spName: String) {
            // Removes every key in this one file only; other preference files are untouched.
            getPreferences(context, spName).edit().clear().apply()
        }

        fun putLongValue(context: Context, spName: String, key: String, value: Long) {
            getPreferences(context, spName).edit().putLong(key, value).apply()
        }

        fun getLongValue(context: Context, spName: String, key: String, defValue: Long): Long {
            return getPreferences(context, spName).getLong(key, defValue)
        }

        fun putStringValue(context: Context, spName: String, key: String, value: String) {
            getPreferences(context, spName).edit().putString(key, value).apply()
        }

        /**
         * Returns defValue when the key is absent; a key holding a non-string value makes
         * getString throw ClassCastException.
         */
        fun getStringValue(context: Context, spName: String, key: String, defValue: String): String? {
            return getPreferences(context, spName).getString(key, defValue)
        }

        /**
         * Same effect as removePreferenceKey.
         */
        fun removeData(context: Context, spName: String, key: String) {
            getPreferences(context, spName).edit().remove(key).apply()
        }
    }
}
