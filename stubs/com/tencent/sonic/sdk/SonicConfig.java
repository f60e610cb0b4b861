/*
 * Stand-in for the Sonic SDK's engine configuration (see SonicEngine): the defaults are all there is.
 */
package com.tencent.sonic.sdk;

public class SonicConfig {
    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
