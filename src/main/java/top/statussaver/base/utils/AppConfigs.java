package top.statussaver.base.utils;

/**
 * App-wide settings read at start.
 */
public class AppConfigs {

    /**
     * Called first in App.onCreate. No cached setting is read by the app yet, so there is nothing to load.
     */
    public static void initCacheConfigs() {
    }
}
