/*
 * Stand-in for the Sonic SDK's session client (see SonicEngine): the app's side of a session, which
 * loads the URL the session gives it. Nothing is cached, so every resource is left to the WebView.
 */
package com.tencent.sonic.sdk;

public abstract class SonicSessionClient {
    SonicSession session;

    public abstract void loadUrl(String url);

    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public void pageFinish(String url) {
        // nothing was served from a cache, so there is nothing to update
    }

    public Object requestResource(String url) {
        // null: the WebView fetches the resource itself
        return null;
    }
}
