/*
 * Detects home-button presses by listening for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts whose
 * "reason" extra is "homekey" and calling a listener. One receiver is kept in a static field and
 * registered on the application context; registering first unregisters any previous receiver, so
 * at most one is active across callers.
 */
package top.statussaver.base.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.socks.library.KLog;

public class HomeReceiverUtil {

    public interface HomeKeyListener {

        void homeKey();

    }

    /**
     * Shared by all callers; unregistering from any context removes whichever receiver was
     * registered last.
     */
    public static BroadcastReceiver homeReceiver;

    public static void dispatchHomeKeyIntent(Intent intent, HomeKeyListener listener) {
        handleHomeKeyAction(intent, listener);
    }

    public static void handleHomeKeyAction(Intent intent, HomeKeyListener listener) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            KLog.d("homeFinish, action:" + action + ", reason:" + reason);
            // Other close-dialog reasons and a missing reason are ignored.
            if (reason != null && reason.equals("homekey")) {
                if (listener != null) {
                    listener.homeKey();
                }
            }
        }
    }

    public static void registerHomeKeyReceiver(Context context, HomeKeyListener listener) {
        // Drops any earlier receiver so repeated registration never leaves two active.
        unregisterHomeKeyReceiver(context);
        homeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatchHomeKeyIntent(intent, listener);
            }
        };
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the application context, so it stays active after the calling activity
        // ends until unregisterHomeKeyReceiver is called.
        context.getApplicationContext().registerReceiver(homeReceiver, homeFilter);
        KLog.d("registerHomeKeyReceiver, mHomeReceiver:" + homeReceiver);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        KLog.d("unregisterHomeKeyReceiver, mHomeReceiver:" + homeReceiver);
        if (null != homeReceiver) {
            context.getApplicationContext().unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }
}
