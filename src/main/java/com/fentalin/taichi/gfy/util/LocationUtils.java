/*
 * Singleton that starts AMap location requests with the application Context stored by init, so
 * init must run before getLocation. Each call destroys the previous client before building a new
 * one with the listener it is given.
 */
package com.fentalin.taichi.gfy.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * 高德定位
 */
public class LocationUtils {
    private static final LocationUtils instance = new LocationUtils();
    private static Context context;
    private AMapLocationClient client;

    public static LocationUtils getInstance() {
        return instance;
    }

    /**
     * 定位前传入Application的Context
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    public void getLocation(OnLocationChangedListener listener) {
        try {
            if (client != null) {
                client.onDestroy();
            }
            client = new AMapLocationClient(context);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            client.setLocationOption(option);
            // Every fix the client reports goes to onLocationSuccess. onLocationFail is used only
            // when setting up the client throws, with code -1 and the exception text.
            client.setLocationListener(listener::onLocationSuccess);
            client.startLocation();
        } catch (Exception e) {
            listener.onLocationFail(-1, e.toString());
        }
    }

    public interface OnLocationChangedListener {
        void onLocationSuccess(AMapLocation aMapLocation);

        void onLocationFail(int errInfo, String errInfoDesc);
    }
}
