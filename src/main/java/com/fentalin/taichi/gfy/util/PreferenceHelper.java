/*
 * Reads and writes single string values in a named private SharedPreferences file. A missing key
 * reads as an empty string, and writes use apply, so they are saved asynchronously.
 */
package com.fentalin.taichi.gfy.util;

import android.content.Context;

public class PreferenceHelper {

    public static String readString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void write(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
