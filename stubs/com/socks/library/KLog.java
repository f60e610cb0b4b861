package com.socks.library;

import android.util.Log;

/**
 * Stand-in for KLog (com.socks.library), a logging library that Maven Central does not serve: the members
 * the project calls, logging through android.util.Log under the tag given to init, with the calling class and
 * method in front of each message. Nothing is logged until init(true, tag) turns it on.
 */
public final class KLog {
    private static boolean showLog = false;
    private static String tag = "KLog";

    private KLog() {
    }

    public static void init(boolean isShowLog, String globalTag) {
        showLog = isShowLog;
        tag = globalTag;
    }

    public static void d() {
        log(Log.DEBUG, "execute");
    }

    public static void d(Object msg) {
        log(Log.DEBUG, msg);
    }

    public static void d(String subTag, Object msg) {
        // Here subTag goes into the message under the global tag, both in d(String, Object) and in
        // e(String, Object), while KLog logs under subTag as the tag.
        log(Log.DEBUG, subTag + " " + msg);
    }

    public static void i(Object msg) {
        log(Log.INFO, msg);
    }

    public static void w(Object msg) {
        log(Log.WARN, msg);
    }

    public static void e(Object msg) {
        log(Log.ERROR, msg);
    }

    public static void e(String subTag, Object msg) {
        log(Log.ERROR, subTag + " " + msg);
    }

    public static void a(Object msg) {
        log(Log.ASSERT, msg);
    }

    private static void log(int priority, Object msg) {
        if (!showLog) {
            return;
        }
        // [0] getStackTrace, [1] log, [2] the KLog method, [3] its caller
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        String where = "[" + caller.getFileName() + ":" + caller.getLineNumber() + "#" + caller.getMethodName() + "] ";
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        Log.println(priority, tag, where + text);
    }
}
