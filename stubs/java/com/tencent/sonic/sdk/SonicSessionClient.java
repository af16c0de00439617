// Stand-in for Tencent VasSonic's SonicSessionClient: the WebView side of a session. With no cache,
// requestResource gives null, so the WebView fetches every resource itself.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {
    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    public SonicSession getSession() {
        return session;
    }

    public abstract void loadUrl(String url, Bundle extraData);

    public void pageFinish(String url) {
    }

    public Object requestResource(String url) {
        return null;
    }
}
