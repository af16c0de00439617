// Stand-in for Tencent VasSonic's SonicSessionConfig: a session's settings, none of which the stand-in uses.
package com.tencent.sonic.sdk;

public class SonicSessionConfig {

    public static class Builder {
        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}
