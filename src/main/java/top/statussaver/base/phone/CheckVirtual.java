/*
 * isRunInVirtual checks two signs in order and stops at the first one found. It first looks for
 * another package that shares this process's uid. It then looks for a files directory under /data
 * that names a package other than this one. The host's package goes into a static field, reset on
 * every call, which getVirtualName reads.
 */
package top.statussaver.base.phone;

import android.content.Context;
import android.os.Process;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells whether the app runs inside another app that hosts apps (a "parallel"/clone space): the host then
 * shares its user id with the app, or keeps the app's data under its own data directory.
 */
public class CheckVirtual {
    private static final int VIRTUAL_NONE = 0;
    private static final int VIRTUAL_SHARED_UID = 1;
    private static final int VIRTUAL_DATA_DIR = 2;
    /**
     * Group 1 captures the directory name after /data/data/ or /data/user/<n>/; for example, a
     * path beginning /data/user/0/com.host/ gives com.host.
     */
    private static final Pattern DATA_DIR = Pattern.compile("^/data/(?:data|user/\\d+)/([^/]+)/");

    private static String virtualName;

    /**
     * 0 when not virtual; otherwise the kind of sign found, and getVirtualName gives the host's package.
     */
    public static int isRunInVirtual(Context context) {
        // Cleared first, so a call that finds nothing leaves getVirtualName null instead of an
        // earlier result.
        virtualName = null;
        String pkg = context.getPackageName();
        // Normally this lists only this app's own package; any other entry means another package
        // runs under the same uid.
        String[] uidPackages = context.getPackageManager().getPackagesForUid(Process.myUid());
        if (uidPackages != null) {
            for (String uidPackage : uidPackages) {
                if (!pkg.equals(uidPackage)) {
                    virtualName = uidPackage;
                    return VIRTUAL_SHARED_UID;
                }
            }
        }
        Matcher matcher = DATA_DIR.matcher(context.getFilesDir().getAbsolutePath());
        // The ^ anchor makes find match only at the start of the path. Data kept under another
        // package's folder is taken as a sign of a host.
        if (matcher.find() && !pkg.equals(matcher.group(1))) {
            virtualName = matcher.group(1);
            return VIRTUAL_DATA_DIR;
        }
        return VIRTUAL_NONE;
    }

    /**
     * The host found by the last isRunInVirtual, null when none.
     */
    public static String getVirtualName() {
        return virtualName;
    }
}
