/*
 * Maps the active network to 0 for none, 1 for Wi-Fi, 2 for mobile or 3 for any other type, using
 * the NetworkInfo API.
 */
package top.statussaver.base.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The connection type reported with the environment check.
 */
public class NetworkStatus {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;
    private static final int NETWORK_OTHER = 3;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that is present but not connected, for example one still connecting, counts as
        // none, as does a missing ConnectivityManager.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            // Ethernet, VPN, Bluetooth and every other type all report 3.
            default:
                return NETWORK_OTHER;
        }
    }
}
