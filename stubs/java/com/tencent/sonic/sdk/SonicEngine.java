// Stand-in for Tencent VasSonic's SonicEngine, which no registry serves: only the members the app calls.
// It keeps no page cache: a session loads its url straight in the bound WebView.
package com.tencent.sonic.sdk;

import android.text.TextUtils;

public class SonicEngine {
    private static SonicEngine instance;

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call createInstance first");
        }
        return instance;
    }

    /** No session for an empty url: the app then loads in its default mode. */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        return TextUtils.isEmpty(url) ? null : new SonicSession(url);
    }
}
