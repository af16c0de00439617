/*
 * Darkens a colour by a black overlay of the given alpha and paints the status bar with the
 * result.
 */
package com.fentalin.taichi.gfy.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     *
     * @param alpha 叠加在颜色上的黑色透明度 0~255，0为原色
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // a is the share of each channel kept: alpha 0 keeps the colour and 255 makes it black.
        // For example, alpha 51 gives 0.8, so red 200 becomes 160 after the +0.5 rounding.
        float a = 1 - alpha / 255f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.rgb((int) (Color.red(color) * a + 0.5),
                (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5)));
    }
}
