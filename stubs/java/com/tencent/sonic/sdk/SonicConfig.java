// Stand-in for Tencent VasSonic's SonicConfig: the engine's settings, none of which the stand-in uses.
package com.tencent.sonic.sdk;

public class SonicConfig {

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
