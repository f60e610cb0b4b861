package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google Play services' SafetyNet client (play-services-safetynet), a device service these
 * machines lack. attest answers with a JWS in SafetyNet's form (header.payload.signature, base64url) whose
 * payload carries the nonce (base64), the time and the calling package. It is unsigned ("alg":"none") and
 * vouches for nothing: basicIntegrity and ctsProfileMatch are false.
 */
public class SafetyNetClient {
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Here apiKey is ignored and no server is asked, while SafetyNet returns a JWS signed by
     * Google's servers with RS256, not an unsigned one.
     */
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName())
                    .put("basicIntegrity", false)
                    .put("ctsProfileMatch", false);
            String jws = base64Url("{\"alg\":\"none\"}") + "." + base64Url(payload.toString()) + ".";
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(jws));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
