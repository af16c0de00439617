package com.fentalin.taichi.gfy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentalin.taichi.gfy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 5: start, page finished, links, back, notice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.main_wb);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsPortalAndHidesSplash() {
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("MainActivity loaded " + url);
        assertEquals("http://portal.example:82/", url);
        assertEquals(View.GONE, activity.findViewById(R.id.guide_page).getVisibility());
    }

    @Test
    public void pageFinishedHidesProgressAndColoursStatusBar() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "http://portal.example:82/#/login");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertEquals(Color.rgb(255, 255, 254), activity.getWindow().getStatusBarColor());
        client.onPageFinished(webView, "http://portal.example:82/#/home");
        assertEquals(Color.rgb(80, 159, 241), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void telLinkDialsOtherLinksStay() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        String link = "http://portal.example:82/#/news";
        if (client.shouldOverrideUrlLoading(webView, link)) {
            assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        }
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesBackThenOnIndexAsksAndExitFinishes() {
        shadowOf(webView).pushEntryToHistory("http://portal.example:82/");
        shadowOf(webView).pushEntryToHistory("http://portal.example:82/#/mine");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(null, ShadowDialog.getLatestDialog());
        shadowOf(webView).pushEntryToHistory("http://portal.example:82/#/index");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出APP", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeBroadcastCallsPage() {
        activity.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.noticePage('1')", shadowOf(webView).getLastLoadedUrl());
    }
}
