/*
 * Converts between the server's Base64 text and lists. Decoding goes from Base64 to a UTF-8
 * string, then splits on commas. Encoding goes from the app list to Gson JSON, then to UTF-8
 * bytes, then to Base64 without line breaks.
 */
package top.statussaver.base.phone;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import top.statussaver.base.phone.entity.AppEnvVo;

/**
 * The list formats of the environment check (AppEnvCheckItems, AppEnvVo). The server sends each package list
 * as Base64 of its comma-separated names ("a.b,c.d"); the app reports checked apps as Base64 of their JSON
 * array ([{"name":"a.b","installed":true}]). The country list comes as plain comma-separated text.
 */
public class Base64Utils {

    /**
     * Never null: empty for null, empty or malformed text.
     */
    public static List<String> decodeBase64List(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        try {
            // Base64.DEFAULT accepts input with or without line breaks. Invalid Base64 throws
            // IllegalArgumentException, which is caught below.
            return splitStringList(new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return new ArrayList<>();
        }
    }

    public static String encodeBase64List(List<AppEnvVo.AppInfo> apps) {
        byte[] json = new Gson().toJson(apps).getBytes(StandardCharsets.UTF_8);
        // NO_WRAP leaves out the line breaks that DEFAULT would add every 76 characters, so the
        // result is one line.
        return Base64.encodeToString(json, Base64.NO_WRAP);
    }

    /**
     * Trimmed, non-empty entries of comma-separated text; empty for null.
     */
    public static List<String> splitStringList(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            // String.split drops trailing empty pieces and the blank check drops the rest; for
            // example " a, ,b ," gives [a, b].
            for (String value : text.split(",")) {
                if (!value.trim().isEmpty()) {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }
}
