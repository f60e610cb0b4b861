package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id (play-services-ads-identifier), a device service these
 * machines lack; the members the project and Firebase Analytics call. The device's id is a random UUID made
 * on first use and kept in the private preferences file "gms_advertising_id" (clearing it resets the id, as a
 * user can on a phone); ad tracking is not limited.
 */
public class AdvertisingIdClient {
    private static final String PREFS = "gms_advertising_id";

    /**
     * This never throws and may run on the main thread, while Play services' version blocks,
     * throws IllegalStateException on the main thread and reads the device-wide id.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return new Info(id, false);
        }
    }

    /**
     * There is no Play services version to check here.
     */
    public static void setShouldSkipGmsCoreVersionCheck(boolean skip) {
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
