package com.google.android.gms.safetynet;

import android.content.Context;

/**
 * Stand-in for Google Play services' SafetyNet (play-services-safetynet), a device service these machines
 * lack: see SafetyNetClient.
 */
public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
