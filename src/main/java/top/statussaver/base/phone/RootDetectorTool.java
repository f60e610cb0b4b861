/*
 * getRootDetailInfo sets one bit for each root sign it finds. After the flags it adds a space and
 * the first su path found, then the first listed root app found. Each check stops at its first
 * hit, so the detail names at most one path and one app. isDeviceRooted treats any non-zero flag
 * as rooted by checking the string's prefix.
 */
package top.statussaver.base.phone;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.List;
import java.util.Locale;

import top.statussaver.base.utils.AppUtil;

/**
 * Root signs on the device: a test-keys build, an su binary on the usual paths, an installed root app from the
 * given list. getRootDetailInfo gives them as hex flags, "0x0000" when none is found, followed by the su path
 * and root app found.
 */
public class RootDetectorTool {
    private static final int FLAG_TEST_KEYS = 0x0001;
    private static final int FLAG_SU_BINARY = 0x0002;
    private static final int FLAG_ROOT_APP = 0x0004;
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
            "/su/bin/su", "/magisk/.core/bin/su"};

    private final Context context;
    /**
     * May be null or empty, in which case the root-app check is skipped.
     */
    private final List<String> rootApps;

    public RootDetectorTool(Context context, List<String> rootApps) {
        this.context = context;
        this.rootApps = rootApps;
    }

    public boolean isDeviceRooted() {
        // This works because the flags are always printed first as four hex digits; for example,
        // "0x0002 /sbin/su" does not start with "0x0000".
        return !getRootDetailInfo().startsWith("0x0000");
    }

    public String getRootDetailInfo() {
        int flags = 0;
        StringBuilder detail = new StringBuilder();
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            flags |= FLAG_TEST_KEYS;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                flags |= FLAG_SU_BINARY;
                detail.append(' ').append(path);
                break;
            }
        }
        if (rootApps != null) {
            for (String pkg : rootApps) {
                // isInstallApp returns -1 for an empty name, so blank list entries never set the
                // flag.
                if (AppUtil.isInstallApp(context, pkg) > 0) {
                    flags |= FLAG_ROOT_APP;
                    detail.append(' ').append(pkg);
                    break;
                }
            }
        }
        // Example: test-keys plus /system/xbin/su gives "0x0003 /system/xbin/su". Locale.ROOT
        // keeps the digits in plain ASCII whatever the device language.
        return String.format(Locale.ROOT, "0x%04x", flags) + detail;
    }
}
