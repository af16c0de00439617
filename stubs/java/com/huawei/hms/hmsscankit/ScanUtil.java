// Stand-in for HMS Scan Kit's ScanUtil, which no registry serves: it starts the stand-in scanner for a result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class)
                .putExtra("scanTypes", options.scanTypes), requestCode);
        return 0;
    }
}
