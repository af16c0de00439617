/*
 * Connects a Sonic session to a WebView. bindWebView must come before any loadUrl, which ignores
 * extraData. clientReady tells the session that the client is set up.
 */
package com.fentalin.taichi.gfy.webview;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

public class SonicSessionClientImpl extends SonicSessionClient {
    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    public void clientReady() {
        getSession().onClientReady();
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        webView.loadUrl(url);
    }
}
