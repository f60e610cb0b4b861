/*
 * Holds one WebView and forwards each of the session's loadUrl calls to it.
 */
package top.statussaver.base.activity.h5;

import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

/**
 * Loads the session's page in the bound WebView. bindWebView must come before clientReady.
 */
public class SonicSessionClientImpl extends SonicSessionClient {
    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void loadUrl(String url) {
        // webView starts null, so this throws NullPointerException if bindWebView has not run yet.
        webView.loadUrl(url);
    }
}
