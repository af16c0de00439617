// Stand-in for Tencent VasSonic's SonicSession: when its client is ready it has it load the session's url.
package com.tencent.sonic.sdk;

public class SonicSession {
    private final String url;
    private SonicSessionClient client;

    SonicSession(String url) {
        this.url = url;
    }

    public boolean bindClient(SonicSessionClient client) {
        this.client = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    public boolean onClientReady() {
        client.loadUrl(url, null);
        return true;
    }

    public void destroy() {
        client = null;
    }
}
