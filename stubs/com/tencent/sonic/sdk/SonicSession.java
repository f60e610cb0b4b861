/*
 * Stand-in for the Sonic SDK's session (see SonicEngine): holds the page URL and gives it to the
 * bound client when the client is ready. Once destroyed it loads nothing and has no client.
 */
package com.tencent.sonic.sdk;

public class SonicSession {
    private final String url;
    private SonicSessionClient sessionClient;
    private boolean destroyed;

    SonicSession(String url) {
        this.url = url;
    }

    public void bindClient(SonicSessionClient client) {
        if (!destroyed) {
            sessionClient = client;
            client.session = this;
        }
    }

    public SonicSessionClient getSessionClient() {
        return sessionClient;
    }

    void onClientReady() {
        if (!destroyed && sessionClient != null) {
            sessionClient.loadUrl(url);
        }
    }

    public void destroy() {
        destroyed = true;
        if (sessionClient != null) {
            sessionClient.session = null;
            sessionClient = null;
        }
    }
}
