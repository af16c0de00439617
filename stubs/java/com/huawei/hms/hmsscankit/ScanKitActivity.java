// Stand-in for HMS Scan Kit's camera scanner: there is no camera here, so it closes with no result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.os.Bundle;

public class ScanKitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
