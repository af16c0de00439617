/*
 * Sonic runtime built from the Application, adding nothing to the library base class.
 */
package com.fentalin.taichi.gfy.webview;

import android.app.Application;

import com.tencent.sonic.sdk.SonicRuntime;

public class HostSonicRuntime extends SonicRuntime {

    public HostSonicRuntime(Application application) {
        super(application);
    }
}
