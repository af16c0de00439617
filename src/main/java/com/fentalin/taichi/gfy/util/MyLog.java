/*
 * Writes error and info messages to logcat under the single tag TaiChi.
 */
package com.fentalin.taichi.gfy.util;

import android.util.Log;

public class MyLog {
    private static final String TAG = "TaiChi";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
