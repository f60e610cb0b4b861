/*
 * Opens a connection to the Play install referrer service. When setup reports OK, it reads the
 * referrer string, the click and install-begin timestamps and the instant flag, and forwards them
 * to AppInstall. The connection is ended in the setup callback after the read, whatever the
 * response code. Failures are only logged.
 */
package top.statussaver.base.phone;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.socks.library.KLog;

/**
 * Asks Google Play for the referrer this install came with and hands it to AppInstall, which stores it and
 * sends the install report.
 */
public class AppInstallReferrer {

    public static void checkReferrer(Context context) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                KLog.i("checkReferrer, responseCode:" + responseCode);
                // Any other code, such as service unavailable or feature not supported, skips the
                // read, and nothing is retried here.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        AppInstall.getIns(context).notificationInstallMessage(details.getInstallReferrer(),
                                details.getReferrerClickTimestampSeconds(), details.getInstallBeginTimestampSeconds(),
                                details.getGooglePlayInstantParam());
                    } catch (RemoteException e) {
                        // A RemoteException means the service failed during the read, so no
                        // install message is sent from this call.
                        KLog.e("checkReferrer, " + e.getLocalizedMessage());
                    }
                }
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Only logged; no reconnect is attempted here.
                KLog.i("checkReferrer, disconnected");
            }
        });
    }
}
