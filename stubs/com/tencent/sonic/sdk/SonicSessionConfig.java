/*
 * Stand-in for the Sonic SDK's session configuration (see SonicEngine). Every session mode loads the
 * page the same way here, so the mode is accepted and has no effect.
 */
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
    public static class Builder {
        public Builder setSessionMode(int sessionMode) {
            return this;
        }

        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}
