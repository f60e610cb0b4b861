/*
 * Stand-in for the Sonic SDK (com.tencent.sonic.sdk), which Maven Central does not serve: only the
 * classes and members this project calls. It does no acceleration: a session hands its URL to the
 * client once the client is ready, and the WebView loads the page and its resources as usual.
 */
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;

    private SonicEngine() {
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine.createInstance() must be called first");
        }
        return instance;
    }

    /**
     * This never returns null here, while the Sonic SDK's createSession can return null, for
     * example for a session that is already running.
     */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        return new SonicSession(url);
    }
}
