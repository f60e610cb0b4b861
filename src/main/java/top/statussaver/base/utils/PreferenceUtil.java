/*
 * Wraps Android SharedPreferences access behind static helpers that take a context, a preference
 * file name and a key, and it holds the file names and key strings used as those arguments. Each
 * call looks the file up again through getSharedPreferences, so no instance or cached handle is
 * kept here. Writes go through an editor and apply(), which updates the in-memory copy at once and
 * writes to disk in the background without reporting failure. The multi-process variants open the
 * same file name with MODE_MULTI_PROCESS added, so values written through them are read back from
 * the same store as the plain helpers.
 */
package top.statussaver.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class PreferenceUtil {

    /**
     * SharedPreferences 实体名称
     */
    public static final String SP_NAME_COMMON_CONFIG = "common_config";
    /**
     * Each distinct name here is a separate preference file, so a key stored under SP_NAME_APP is
     * not visible when reading SP_NAME_COMMON_CONFIG.
     */
    public static final String SP_NAME_APP = "app_prefs";

    /**
     * 首次打开
     */
    public static final String SP_KEY_FIRST_OPEN = "first_open";
    /**
     * Kept as a separate string from SP_KEY_FIRST_OPEN, so the two flags are tracked independently
     * in the same file.
     */
    public static final String SP_KEY_FIRST_OPEN_EARN = "first_open_earn_center";

    /**
     * 打开使用
     */
    public static final String SP_KEY_APP_OPEN = "app_open";
    /**
     * 推送Token
     */
    public static final String SP_KEY_PUSH_TOKEN = "push_token";
    /**
     * Only the key string is fixed here; the value type is set by whichever put method writes it.
     */
    public static final String SP_KEY_PUSH_UPDATE_TIME = "push_update_time";//更新时间
    /**
     * 浏览记录
     */
    public static final String SP_KEY_VIEW_IDS = "view_ids";
    /**
     * Reads must use the same typed getter as the write, since SharedPreferences throws
     * ClassCastException on a type mismatch.
     */
    public static final String SP_KEY_VIEW_COUNT = "view_count";
    /**
     * SafetyNet
     */
    public static final String SP_KEY_SAFETY_NET = "safety_net";
    /**
     * 答题
     */
    public static final String SP_KEY_QUIZ_DAY = "quiz_day";
    /**
     * 打开主页面
     */
    public static final String SP_KEY_OPEN_MAIN_ACTIVITY = "open_main_activity";
    /**
     * 可疑应用
     */
    public static final String SP_KEY_SUS_APPS = "apps";
    /**
     * Same pattern as the push pair: a data key plus a companion key under a different string.
     */
    public static final String SP_KEY_SUS_UPDATE_TIME = "apps_update_time";//更新时间
    /**
     * 验证安装源
     */
    public static final String SP_KEY_CHECK_INSTALL_SOURCE = "check_install_source";
    /**
     * 显示Tip卡片
     */
    public static final String SP_KEY_SHOW_TIP_CARD = "show_tip_card";
    /**
     * 首页读取联系人权限
     */
    public static final String SP_KEY_HOME_CONTACT_PERM = "home_request_contact_perm";
    /**
     * 联系人上报
     */
    public static final String SP_KEY_CONTACT_POST = "contact_post";
    /**
     * 首次显示内容推荐
     */
    public static final String SP_KEY_FIRST_CONTENT_SHOW = "first_content_show";
    /**
     * 下载文件
     */
    public static final String SP_KEY_DOWNLOAD_FILE = "download_file";


    /**
     * 获取配置实例
     */
    public static SharedPreferences getSharedPreferences(Context context, String SPName) {
        // MODE_PRIVATE keeps the file readable only by this app; every helper below that does not
        // pass its own mode goes through here.
        return context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
    }

    /**
     * 添加偏好设置中的key
     */
    public static void addPreferenceKey(Context context, String SPName, String key) {
        // Marks a key by storing boolean true, so it can be checked later with getIsContainKey or
        // getBooleanValue.
        getSharedPreferences(context, SPName).edit().putBoolean(key, true).apply();
    }

    /**
     * 删除偏好设置中的key
     */
    public static void removePreferenceKey(Context context, String SPName, String key) {
        // Removing a missing key is a no-op and does not fail.
        getSharedPreferences(context, SPName).edit().remove(key).apply();
    }

    /**
     * 清除所有配置
     */
    public static void clearPreference(Context context, String SPName) {
        // Removes every key in the named file, not just the ones listed in this class.
        getSharedPreferences(context, SPName).edit().clear().apply();
    }


    /**
     * 删除
     */
    public static void removeData(Context context, String SPName, String name) {
        // Behaves exactly like removePreferenceKey; both remove the entry and apply
        // asynchronously.
        getSharedPreferences(context, SPName).edit().remove(name).apply();
    }

    /**
     * 判断是否包含某个key
     */
    public static boolean getIsContainKey(Context context, String SPName, String key) {
        // Reports presence regardless of stored type, so a key stored as false still returns true.
        return getSharedPreferences(context, SPName).contains(key);
    }

    /**
     * 存入String类型的值
     */
    public static void putStringValue(Context context, String SPName, String key, String value) {
        // A null value removes the key, as the SharedPreferences editor treats putString(key,
        // null) as remove.
        getSharedPreferences(context, SPName).edit().putString(key, value).apply();
    }

    /**
     * 获取String类型的值
     */
    public static String getStringValue(Context context, String SPName, String key, String defValue) {
        // defValue is returned only when the key is absent.
        return getSharedPreferences(context, SPName).getString(key, defValue);
    }

    /**
     * 存入Boolean类型的值
     */
    public static void putBooleanValue(Context context, String SPName, String key, boolean value) {
        getSharedPreferences(context, SPName).edit().putBoolean(key, value).apply();
    }

    /**
     * 获取Boolean类型的值
     */
    public static boolean getBooleanValue(Context context, String SPName, String key, boolean defValue) {
        // A key set by addPreferenceKey reads back as true here.
        return getSharedPreferences(context, SPName).getBoolean(key, defValue);
    }

    /**
     * 存入int类型的值
     */
    public static void putIntValue(Context context, String SPName, String key, int value) {
        getSharedPreferences(context, SPName).edit().putInt(key, value).apply();
    }

    /**
     * 获取int类型的值
     */
    public static int getIntValue(Context context, String SPName, String key, int defValue) {
        // For example, with no stored value and defValue 0, this returns 0.
        return getSharedPreferences(context, SPName).getInt(key, defValue);
    }

    /**
     * 存入long类型的值
     */
    public static void putLongValue(Context context, String SPName, String key, long value) {
        getSharedPreferences(context, SPName).edit().putLong(key, value).apply();
    }

    /**
     * 获取Long类型的值
     */
    public static long getLongValue(Context context, String SPName, String key, long defValue) {
        // Values written by putIntValue cannot be read here, because int and long are distinct
        // stored types.
        return getSharedPreferences(context, SPName).getLong(key, defValue);
    }

    /**
     * 存入int类型的值（多进程）
     */
    public static void putIntValueByMultiProcess(Context context, String SPName, String key, int value) {
        // MODE_MULTI_PROCESS makes the platform recheck the file on disk when it is opened, so
        // changes written by another process can be picked up.
        context.getSharedPreferences(SPName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putInt(key, value).apply();
    }

    /**
     * 获取int类型的值（多进程）
     */
    public static int getIntValueByMultiProcess(Context context, String SPName, String key, int defValue) {
        // Opening with the multi-process flag on each call is what triggers the reload before the
        // read.
        return context.getSharedPreferences(SPName, (Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)).getInt(key, defValue);
    }

    /**
     * 存入long类型的值（多进程）
     */
    public static void putLongValueByMultiProcess(Context context, String SPName, String key, long value) {
        context.getSharedPreferences(SPName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit().putLong(key, value).apply();
    }

    /**
     * 获取Long类型的值（多进程）
     */
    public static long getLongValueByMultiProcess(Context context, String SPName, String key, long defValue) {
        // Reads the same file name as getLongValue, only opened with the reload flag.
        return context.getSharedPreferences(SPName, (Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)).getLong(key, defValue);
    }
}
