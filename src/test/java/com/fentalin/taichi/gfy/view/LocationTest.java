/*
 * Grants fine location, runs MainActivity against a local PortalServer and feeds it one GPS fix.
 * It then follows that fix to the page's locationName call and to the portal's location post. It
 * also checks a distance measurement and a navigation intent. waitFor is shared with
 * LocationDeniedTest for polling asynchronous work.
 */
package com.fentalin.taichi.gfy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fentalin.taichi.gfy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Jobs 6 to 8 with a GPS fix: location to the page and the portal, distance, navigation. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Polls up to 200 rounds. Each round advances the main looper 100 ms and sleeps 50 ms of real
     * time so background threads progress, giving about 10 s of wall time before the final assert
     * fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void fixReachesPagePortalAndMeasures() throws Exception {
        // The portal records each location post. It is stopped in finally, even when an assertion
        // fails.
        PortalServer portal = new PortalServer(Files.createTempDirectory("portal").toFile());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // commit writes synchronously, so the name is stored before the activity starts. The
            // name is expected back as the mobile field of the post.
            app.getSharedPreferences("taici", Context.MODE_PRIVATE).edit().putString("name", "13800000000").commit();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView webView = activity.findViewById(R.id.main_wb);
            // The cookie is set before onPageFinished is simulated. The portal post is expected to
            // begin with it.
            CookieManager.getInstance().setCookie("http://portal.example:82/", "SESSION=abc");
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://portal.example:82/");
            LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // Waiting for a registered listener makes sure location updates are being requested
            // before the fix is simulated.
            waitFor(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.2);
            fix.setLongitude(121.5);
            fix.setAccuracy(5);
            fix.setAltitude(10);
            fix.setTime(System.currentTimeMillis());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8); // AMap takes a fix without satellites for a mock
            fix.setExtras(extras);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // AMap hands on one fix an interval
            shadowOf(manager).simulateLocation(fix);
            // The page must receive the activity's location JSON verbatim inside
            // window.locationName('...').
            waitFor(() -> activity.locationName() != null);
            assertEquals("javascript:window.locationName('" + activity.locationName() + "')",
                    shadowOf(webView).getLastLoadedUrl());
            JSONObject where = new JSONObject(activity.locationName());
            double lat = where.getDouble("latitude");
            double lng = where.getDouble("longitude");
            // Latitude must be within 0.01 of the simulated 31.2. Longitude is checked only
            // against the post.
            assertEquals(31.2, lat, 0.01);
            waitFor(() -> !portal.locations.isEmpty());
            String post = portal.locations.get(0);
            // The post must start with the cookie line and carry mobile, latitude and longitude
            // with the same values sent to the page.
            assertTrue(post, post.startsWith("SESSION=abc\n") && post.contains("mobile=13800000000")
                    && post.contains("latitude=" + lat) && post.contains("longitude=" + lng));

            // The target is 0.01 degree north of the fix. At about 111 km per degree that gives
            // the 1110 m, within 5 m, asserted below.
            activity.distance("{\"longitude\":" + lng + ",\"latitude\":" + (lat + 0.01) + "}");
            shadowOf(Looper.getMainLooper()).idle();
            String page = shadowOf(webView).getLastLoadedUrl();
            assertTrue(page, page.startsWith("javascript:window.getDistance('"));
            // The distance is the text between the first pair of single quotes in the javascript
            // URL.
            assertEquals(1110, Double.parseDouble(page.split("'")[1]), 5);
            activity.distance(null);
            assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());

            activity.startNavigation("{\"longitude\":121.6,\"latitude\":31.3}");
            // The started Intent carries the route URI, and only the destination parameters are
            // checked.
            String route = shadowOf(activity).getNextStartedActivity().getDataString();
            assertTrue(route, route.contains("dlat=31.3") && route.contains("dlon=121.6"));
        } finally {
            portal.stop();
        }
    }
}
