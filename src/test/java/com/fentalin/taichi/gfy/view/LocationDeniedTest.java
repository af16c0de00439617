/*
 * Runs MainActivity on a simulated device that refuses location updates and checks that fine
 * location is requested only once. The shadow counts each refused request and then throws
 * SecurityException, as a device without the permission does.
 */
package com.fentalin.taichi.gfy.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Method;
import java.time.Duration;

/** Job 6 without location permission: error code 12 asks for it once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationDeniedTest.ShadowDeniedLocationManager.class)
public class LocationDeniedTest {

    /** A device without location permission: requesting updates throws, as Android does. */
    @Implements(LocationManager.class)
    public static class ShadowDeniedLocationManager extends ShadowLocationManager {
        /**
         * volatile so the waiting test thread sees counts written by other threads.
         */
        static volatile int refused;

        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance,
                                              LocationListener listener, Looper looper) {
            refused++;
            throw new SecurityException("\"gps\" location provider requires ACCESS_FINE_LOCATION permission.");
        }
    }

    @Test
    public void errorTwelveAsksOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting the activity alone must produce a permission request. It is kept so it can be
        // compared by identity at the end.
        LocationTest.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Called by reflection with access forced, to start a second location attempt while
        // permission is still missing.
        Method startLocation = MainActivity.class.getDeclaredMethod("startLocation");
        startLocation.setAccessible(true);
        startLocation.invoke(activity);
        // The wait ends once two update requests have been refused.
        LocationTest.waitFor(() -> ShadowDeniedLocationManager.refused == 2);
        // Ten rounds of 100 ms looper time plus 50 ms of real sleep give any late callback a
        // chance to ask again before the check.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // assertSame passes only if no newer permission request has replaced the first one.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
