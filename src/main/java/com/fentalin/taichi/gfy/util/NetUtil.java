/*
 * Reads the network operator name from the telephony service, giving an empty string when that
 * service is absent.
 */
package com.fentalin.taichi.gfy.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetUtil {

    /**
     * 运营商名称
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
