package com.alsatec.fineadsdk;

import android.os.Handler;
import android.os.Looper;

import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdError;

/**
 * Part of the ad-network stand-ins (not the app's code): the answer of a network that cannot be
 * reached here. "No fill" goes to the listener on a later turn of the main thread, never inside
 * the load call, as a network's answer would come.
 */
public class NoFillAnswer {

    public static void post(final String network, final FineAdListner listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                FineAdError error = new FineAdError(network + ": no fill");
                error.setNotFill(true);
                listener.onFineAdLoadError(null, error);
            }
        });
    }
}
