// Replacement for KLog (com.socks.library), which Maven Central does not serve: the calls the project
// makes, written to android.util.Log under the tag given to init; init(false, tag) turns them off.
package com.socks.library;

import android.util.Log;

public final class KLog {
    private static boolean showLog = true;
    private static String tag = "KLog";

    public static void init(boolean isShowLog, String globalTag) {
        showLog = isShowLog;
        tag = globalTag;
    }

    private static void log(int priority, String subTag, Object msg) {
        if (showLog) Log.println(priority, tag, subTag == null ? String.valueOf(msg) : subTag + " " + msg);
    }

    public static void d(Object msg) { log(Log.DEBUG, null, msg); }
    public static void d(String subTag, Object msg) { log(Log.DEBUG, subTag, msg); }
    public static void i(Object msg) { log(Log.INFO, null, msg); }
    public static void w(Object msg) { log(Log.WARN, null, msg); }
    public static void e(Object msg) { log(Log.ERROR, null, msg); }
    public static void e(String subTag, Object msg) { log(Log.ERROR, subTag, msg); }
    public static void a(Object msg) { log(Log.ASSERT, null, msg); }
}
