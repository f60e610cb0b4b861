/*
 * Builds the device header that requests send. uuid makes a random id once and stores it in the
 * private "head_info" preferences. Each HeadInfo made by getHeadInfo records that id, the package
 * name, build version, SDK level, model and default locale. The JSON keys come from the
 * @SerializedName values, so renaming a Java field does not change the output.
 */
package top.statussaver.base.data.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.UUID;

import top.statussaver.app.BuildConfig;

/**
 * The device's id for the server and the "head_info" the requests carry.
 */
public class HeadInfoUtils {

    /**
     * Serialized to JSON by the callers.
     */
    public static HeadInfo getHeadInfo(Context context) {
        return new HeadInfo(context);
    }

    /**
     * A random id made on the first call and kept in preferences, so it lasts as long as the
     * app's data.
     */
    public static synchronized String uuid(Context context) {
        // Synchronized so that two first calls on different threads cannot each create and store a
        // different id. apply writes to disk in the background, but it updates the in-memory
        // preferences at once, so the next call already sees the id.
        SharedPreferences sp = context.getSharedPreferences("head_info", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // An empty stored string counts as missing, the same as no entry at all.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static class HeadInfo {
        @SerializedName("uuid")
        public String uuid;

        @SerializedName("packageName")
        public String packageName;

        @SerializedName("versionCode")
        public int versionCode = BuildConfig.VERSION_CODE;

        @SerializedName("osVersion")
        public int osVersion = Build.VERSION.SDK_INT;

        @SerializedName("model")
        public String model = Build.MODEL;

        @SerializedName("locale")
        public String locale = Locale.getDefault().toString();

        public HeadInfo(Context context) {
            this.uuid = uuid(context);
            this.packageName = context.getPackageName();
        }
    }
}
