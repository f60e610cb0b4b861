/*
 * Each getPerformance call builds a new JSON string from the intent held since construction. The
 * page reads it under the name the bridge is registered with.
 */
package top.statussaver.base.activity.h5;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "sonic" JavaScript bridge: gives the page the time its load started ("loadUrlTime" in the
 * activity intent).
 */
public class SonicJavaScriptInterface {
    private final Intent intent;

    public SonicJavaScriptInterface(SonicSessionClientImpl sessionClient, Intent intent) {
        this.intent = intent;
    }

    @JavascriptInterface
    public String getPerformance() {
        JSONObject result = new JSONObject();
        try {
            // -1 is the default when the intent has no loadUrlTime extra, so the page always gets
            // a number.
            result.put("loadUrlTime", intent.getLongExtra("loadUrlTime", -1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
