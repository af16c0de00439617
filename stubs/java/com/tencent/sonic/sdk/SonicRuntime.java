// Stand-in for Tencent VasSonic's SonicRuntime: the host's context for the engine.
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }
}
