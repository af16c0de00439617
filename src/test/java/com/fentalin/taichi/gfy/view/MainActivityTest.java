/*
 * Builds a fresh MainActivity before each test and drives it through public calls, WebView client
 * callbacks, broadcasts, activity results and permission results. Each test checks what reaches
 * the WebView, toasts, dialogs, started intents and the window. page idles the main looper before
 * reading the last loaded URL, so any page call queued there is counted.
 */
package com.fentalin.taichi.gfy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentalin.taichi.gfy.R;
import com.fentalin.taichi.gfy.bean.ErrorInfoBean;
import com.huawei.hms.ml.scan.HmsScan;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The jobs of MainActivity that need no portal, GPS or recorder. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // setup runs create, start and resume. Idling the looper afterwards lets work queued
        // during start-up finish before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.main_wb);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsPortalAndHidesSplash() {
        System.out.println("MainActivity loaded " + page());
        // No page-finished event is simulated, so the splash must already be hidden after setup.
        assertEquals("http://portal.example:82/", page());
        assertEquals(View.GONE, activity.findViewById(R.id.guide_page).getVisibility());
    }

    @Test
    public void pageFinishedHidesProgressAndColoursStatusBar() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The login route must give status bar colour 255,255,254 and the home route 80,159,241.
        // Both colours are read back from the window.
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
        // true means the app takes the link. A tel: link opens the dialer and another host goes to
        // an outside Intent. A portal route returns false and stays in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://portal.example:82/#/news"));
        // Null confirms that no Intent was started for the portal link.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/"));
        assertEquals("http://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backGoesBackThenOnIndexAsksAndExitFinishes() {
        // With two history entries, back must call goBack once with no dialog. Once an index route
        // is on top, back must ask 是否退出APP and finish only on the positive button.
        shadowOf(webView).pushEntryToHistory("http://portal.example:82/");
        shadowOf(webView).pushEntryToHistory("http://portal.example:82/#/mine");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(webView).pushEntryToHistory("http://portal.example:82/#/index");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出APP", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are run through the main looper before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeBroadcastCallsPage() {
        // The action alone, with no extras, must make the page call noticePage with '1'.
        activity.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION));
        assertEquals("javascript:window.noticePage('1')", page());
    }

    private String page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void userIsSavedReadAndCleared() throws Exception {
        // With fewer than five values, name must still read empty. Five values fill the keys, and
        // loginout clears them and finishes the activity.
        activity.saveUser(new String[]{"13800000000", "pw"});
        assertEquals("", new JSONObject(activity.userInfo()).getString("name"));
        activity.saveUser(new String[]{"13800000000", "pw", "P1", "R2", "E3"});
        JSONObject user = new JSONObject(activity.userInfo());
        assertEquals("13800000000", user.getString("name"));
        assertEquals("E3", user.getString("employee"));
        activity.loginout(null);
        assertEquals("", new JSONObject(activity.userInfo()).getString("name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgeReachesLauncher() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        // A launcher must resolve the badge Intent. The last broadcast must then carry
        // badge_count, including 0.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        activity.setBadgeNumber(3);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
        activity.setBadgeNumber(0);
        assertEquals(0, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void smallCalls() {
        assertEquals("1.8.2", activity.curVersion());
        activity.reloadPage();
        // reloadPage must reach the WebView exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        activity.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void convertStringEncryptsWithKey() throws Exception {
        // The test decrypts with AES/ECB/PKCS5Padding under the key text's bytes, so convertString
        // must Base64-encode AES output under that same key. The non-ASCII text checks that its
        // UTF-8 bytes survive the round trip.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_16_BYTE_KEY".getBytes(), "AES"));
        byte[] plain = cipher.doFinal(Base64.decode(activity.convertString("hello 太极"), Base64.DEFAULT));
        assertEquals("hello 太极", new String(plain, "UTF-8"));
    }

    @Test
    public void scanResultReachesPage() {
        // The scanner must start with request code 211. An OK result with value CODE-1 must call
        // scanResults, and a cancelled one must call the page's reloadPage.
        activity.scan();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(211, scan.requestCode);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("CODE-1")));
        assertEquals("javascript:window.scanResults(\"CODE-1\")", page());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:window.reloadPage()", page());
    }

    @Test
    public void shotScreenAsksThenSaves() {
        // A 20 by 10 area at the origin, which fits inside the 100 by 100 frame given to the
        // WebView below.
        String area = "{\"x\":0,\"y\":0,\"width\":20,\"height\":10}";
        activity.shotScreen(area);
        // Without storage permission, shotScreen must request it with code 10105. A granted answer
        // only asks the user to save again, and a denied one opens the settings dialog.
        assertEquals(10105, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(10105, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("授权成功，请重新保存", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(10105, write, new int[]{PackageManager.PERMISSION_DENIED});
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("保存失败，请开启存储权限", title.getText().toString());
        shadowOf(activity.getApplication()).grantPermissions(write);
        // Robolectric's WebView takes no layout: give it the frame a device would
        ReflectionHelpers.setField(webView, "mRight", 100);
        ReflectionHelpers.setField(webView, "mBottom", 100);
        // With permission and a frame, the shot must be saved. A null area must toast 传递数据为空
        // instead.
        activity.shotScreen(area);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        activity.shotScreen(null);
        assertEquals("传递数据为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserHandsPickBack() {
        Uri[][] picked = new Uri[1][];
        Uri file = Uri.parse("content://media/external/file/7");
        // The first round picks a file with RESULT_OK and the second cancels with no data. The
        // callback gets the Uri and then null, so picked ends null.
        for (Intent data : new Intent[]{new Intent().setData(file), null}) {
            // null params are passed, so the chooser must not read FileChooserParams.
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> picked[0] = uris, null);
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(pick.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            if (data != null) {
                assertEquals(file, picked[0][0]);
            }
        }
        assertNull(picked[0]);
    }

    @Test
    public void phoneStatusReport() {
        // Only CAMERA is granted, so authinfos must show it as true while still listing
        // WRITE_EXTERNAL_STORAGE. The account comes from the saved user.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.saveUser(new String[]{"13800000000", "pw", "P1", "R2", "E3"});
        ErrorInfoBean info = activity.getBasePhoneStatusInfo();
        assertEquals(Build.BRAND + " " + Build.MODEL, info.getPhoneModel());
        assertEquals(Build.VERSION.RELEASE, info.getSystemVersion());
        assertEquals(webView.getSettings().getUserAgentString(), info.getBrowserVersion());
        assertEquals("13800000000", info.getAccount());
        assertTrue(info.getAuthinfos().contains("android.permission.CAMERA 授权情况为：true,"));
        assertTrue(info.getAuthinfos().contains("android.permission.WRITE_EXTERNAL_STORAGE 授权情况为："));
        assertFalse(info.getTime().isEmpty());
    }

    @Test
    public void initPermissionAsksForStorage() {
        // initPermission must ask for write and then read storage in one request with code 10001.
        activity.initPermission();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, asked.requestCode);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(asked.requestedPermissions));
    }
}
