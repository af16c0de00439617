/*
 * Hosts a WebView app in one activity: it loads the portal page through a Sonic session when one
 * was created, or directly otherwise, and exposes this activity to page scripts as "main". Page
 * scripts call the @JavascriptInterface methods to read stored user data, save login fields, scan
 * codes, record and upload videos, save cropped screenshots and measure distances. Results go back
 * to the page by calling window functions through loadUrl("javascript:..."). A video upload runs
 * upLoad, compressVideo and two file posts, and MyHandler message 200 notifies the page only once
 * both server paths are set, with the 60-second TimeCount as a timeout. Location fixes from
 * LocationUtils update startLat, startLng and locationName, are pushed to the page and are posted
 * with the cookie captured in onPageFinished.
 */
package com.fentalin.taichi.gfy.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.amap.api.location.AMapLocation;
import com.fentalin.taichi.gfy.R;
import com.fentalin.taichi.gfy.bean.ErrorInfoBean;
import com.fentalin.taichi.gfy.util.EncryptUtil;
import com.fentalin.taichi.gfy.util.LocationUtils;
import com.fentalin.taichi.gfy.util.MyLog;
import com.fentalin.taichi.gfy.util.NetUtil;
import com.fentalin.taichi.gfy.util.OkHttpUtil;
import com.fentalin.taichi.gfy.util.PreferenceHelper;
import com.fentalin.taichi.gfy.util.StatusBarUtils;
import com.fentalin.taichi.gfy.util.SystemUtil;
import com.fentalin.taichi.gfy.util.ToolUtils;
import com.fentalin.taichi.gfy.webview.AnWebChromeClient;
import com.fentalin.taichi.gfy.webview.BaseWebViewClient;
import com.fentalin.taichi.gfy.webview.HostSonicRuntime;
import com.fentalin.taichi.gfy.webview.SonicSessionClientImpl;
import com.guoxiaoxing.phoenix.compress.video.VideoCompressor;
import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.sh.shvideolibrary.VideoInputActivity;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Used only by getBasePhoneStatusInfo to format the report time as year, month and day plus
     * 24-hour clock time.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    /**
     * Cleared after the first location-permission request, so a later permission error from the
     * locator does not prompt the user again in this activity instance.
     */
    private boolean isFirstShowLocationDialog = true;//第一次显示申请获取地理权限的提示框
    private ImageView splash;
    private LinearLayout main_ll;
    private ContentLoadingProgressBar progressBar;
    /**
     * Request codes for EasyPermissions. onPermissionsGranted and onPermissionsDenied act only on
     * PERMISSION_WRITE_CODE, so results for any other code are only logged.
     */
    private static final int PERMISSION_CAMERA_CODE = 10100;
    private static final int PERMISSION_LOCATION_CODE = 10102;
    private static final int PERMISSION_VIDEO_CODE = 10103;
    private static final int PERMISSION_WRITE_CODE = 10105;
    /**
     * Passed to VideoInputActivity and matched in onActivityResult to read the recorded file path.
     */
    private static final int REQUEST_CODE_FOR_RECORD_VIDEO = 5230;
    /**
     * Created in onCreate before loadWebUrl sets url. It stays null when createSession returns
     * nothing, and then loadWebUrl loads the page directly and request interception returns null.
     */
    private SonicSession sonicSession = null;
    /**
     * Started only when a transcoded video begins uploading, and cancelled when the page gets the
     * result or the video upload fails.
     */
    private static TimeCount countDown;
    private SonicSessionClientImpl sonicSessionClient = null;
    private String url = "";
    /**
     * Created on the UI thread in onCreate, so handled messages run there. TimeCount and the
     * upload callbacks send 200, 201 and 123123 through it.
     */
    public static MyHandler mHandler;
    /**
     * Holds the local recording path from onActivityResult until compressVideo's completion clears
     * it, then the server path returned by the video upload.
     */
    private String videoPath;
    /**
     * Text returned by the recorder along with the video, sent to the page as the "time" field.
     */
    private String asText;
    /**
     * Server path of the uploaded cover thumbnail. It is cleared at the start of each upload so
     * message 200 waits for a new one.
     */
    private String bitmapPath;
    /**
     * Coordinates of the last successful fix, used by distance(). They are 0.0 until the first fix
     * succeeds.
     */
    private double startLat, startLng;
    /**
     * JSON text of the last fix, built in startLocation. It is returned to scripts by
     * locationName() and is null before the first fix.
     */
    private String locationName;
    /**
     * Rebuilt from scratch on each getBasePhoneStatusInfo call.
     */
    private String authinfos;

    /**
     * Processes upload and overlay messages. handleMessage reads the enclosing activity's fields
     * directly.
     */
    class MyHandler extends Handler {
        private final WeakReference weakReference;

        public MyHandler(MainActivity main) {
            weakReference = new WeakReference(main);
        }

        @SuppressLint({"NewApi", "InvalidWakeLockTag", "SetJavaScriptEnabled"})
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 200 means an upload result has arrived, 201 hides the busy overlay without notifying
            // the page, and 123123 starts upLoad.
            switch (msg.what) {
                case 200:
                    // The video and cover uploads each send 200. The null and empty check makes
                    // the first arrival a no-op, so the page is told once. For example, if the
                    // cover returns first, bitmapPath is set but videoPath is still null and
                    // nothing is sent; when the video returns, both are set and getVideo is
                    // called.
                    main_wb.post(() -> {
                        if (videoPath == null || bitmapPath == null || "".equals(bitmapPath) || "".equals(videoPath)) {
                            return;
                        }
                        // Produces text like {"videoPath":"v","imagePath":"i","time":"t"}, passed
                        // as a single-quoted string argument to window.getVideo.
                        String video = "{\"videoPath\":" + "\"" + videoPath + "\",\"imagePath\":\"" + bitmapPath + "\""
                                + ",\"time\":\"" + asText + "\"}";
                        main_wb.loadUrl("javascript:window.getVideo('" + video + "')");
                        // Clearing videoPath makes any later 200 fail the check, so the same
                        // result is not sent twice. The timer is also stopped so its timeout tick
                        // cannot fire afterwards.
                        videoPath = null;
                        countDown.cancel();
                        progressBar.hide();
                        main_ll.setVisibility(View.GONE);
                    });
                    break;
                // Sent on transcode failure or cancel, video upload failure, temp file failure and
                // timeout.
                case 201:
                    progressBar.hide();
                    main_ll.setVisibility(View.GONE);
                    break;
                case 123123:
                    upLoad();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Sonic engine is process-wide, so it is created only if no instance exists yet.
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new HostSonicRuntime(getApplication()), new SonicConfig.Builder().build());
        }
        //WebSonic第二步：创建WebSonic session，SonicSessionClientImpl是实现SonicSessionClient的默认实现类。
        sonicSession = SonicEngine.getInstance().createSession(url, new SonicSessionConfig.Builder().build());
        //WebSonic第三步：绑定session到WebView的client。
        if (null != sonicSession) {
            // Later loadWebUrl uses this client to bind the WebView. While it is null the WebView
            // loads URLs itself.
            sonicSessionClient = new SonicSessionClientImpl();
            sonicSession.bindClient(sonicSessionClient);
        }
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);
        mHandler = new MyHandler(this);
        main_ll = findViewById(R.id.main_ll);
        progressBar = findViewById(R.id.progressbar);
        // Stays visible until onPageFinished sees the first real page.
        progressBar.show();
        progressBar.setClickable(false);
        splash = findViewById(R.id.guide_page);
        initWebMain();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        main_ll.setVisibility(View.GONE);
        // Sixty seconds with one-second ticks. Only onTranscodeCompleted starts it.
        countDown = new TimeCount(60 * 1000, 1000);
        registerMessageReceiver();
        // Runs on the UI thread via loadWebUrl. The Sonic branch loads from the session bound
        // above.
        loadWebUrl("http://portal.example:82/");
        splash.setVisibility(View.GONE);
        // LocationUtils must be initialised before startLocation calls getInstance.
        LocationUtils.init(getApplicationContext());
        startLocation();
    }

    /**
     * Any broadcast with MESSAGE_RECEIVED_ACTION makes the page run window.noticePage('1'). The
     * receiver is registered with the activity context.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // loadUrl is posted to the WebView so it runs on the view's thread.
            main_wb.post(() -> {
                main_wb.loadUrl("javascript:window.noticePage('1')");
            });
        }
    }

    public static final String MESSAGE_RECEIVED_ACTION = "com.fentalin.taichi.gfy.MESSAGE_RECEIVED_ACTION";
    private MessageReceiver mMessageReceiver;
    private WebView main_wb;

    //初始化webview设置
    private void initWebMain() {
        // Clients are installed before the interface and settings. Every @JavascriptInterface
        // method of this activity then becomes callable as window.main.name. Those calls arrive on
        // a WebView background thread, which is why they post to the view or use runOnUiThread
        // before touching UI.
        main_wb = findViewById(R.id.main_wb);
        initWebClient(main_wb);
        main_wb.removeJavascriptInterface("searchBoxJavaBridge_");
        // js调用安卓方法的
        main_wb.addJavascriptInterface(this, "main");
        main_wb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = main_wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //允许访问content URI
        webSettings.setAllowContentAccess(true);
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // 设置可以使用localStorage，与上面setDatabaseEnabled一起设置。
        webSettings.setDomStorageEnabled(true);
        //启用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // 支持viewport
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
    }

    /**
     * 加载URL
     *
     * @param WebUrl
     */
    private void loadWebUrl(String WebUrl) {
        // Runs on the UI thread because WebView calls must. In the Sonic branch, bindWebView plus
        // clientReady let the session client load the page, and WebUrl is only kept in url;
        // without a session client WebUrl is loaded directly.
        runOnUiThread(() -> {
            url = WebUrl;
            //WebSonic第四步创建 SonicSessionClient（和第三步的session是绑定的）
            if (null != sonicSessionClient) {
                //WebSonic第五步绑定 WebView
                sonicSessionClient.bindWebView(main_wb);
                sonicSessionClient.clientReady();
            } else { // default mode
                main_wb.loadUrl(WebUrl);
            }
        });
    }

    /**
     * On a page whose URL contains "/#/index" back asks to exit instead of navigating. Elsewhere
     * it steps back through history, and with no history left it also asks to exit.
     */
    @Override
    public void onBackPressed() {
        if (main_wb.canGoBack()) {
            if (main_wb.getUrl().contains("/#/index")) {
                showExitDialog();
            } else {
                main_wb.goBack();
            }
        } else {
            showExitDialog();
        }
    }

    /**
     * Cookie string for the last finished page. It is sent with the location post and is empty
     * until a page finishes loading.
     */
    private String CookieStr = "";

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void initWebClient(WebView main_wb) {
        // Hooks page lifecycle and requests into the Sonic session and routes links the portal
        // does not own to other apps.
        main_wb.setWebViewClient(new BaseWebViewClient() {

            // 开始载入页面
            @Override
            public void onPageStarted(WebView t, String s, Bitmap bitmap) {
                super.onPageStarted(t, s, bitmap);
            }

            // 载入页面完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager cookieManager = CookieManager.getInstance();
                // Refreshed on every page finish, so the location post uses the latest session
                // cookie.
                CookieStr = cookieManager.getCookie(url);
                //WebSonic第七步通知WebSonic页面加载完成
                if (null != sonicSession) {
                    // Lets the Sonic session know the page is done.
                    sonicSession.getSessionClient().pageFinish(url);
                }
                // A finish for the bare data URL leaves the loading overlay up. Any other page
                // hides the bar and overlay, and only while the bar is still showing.
                if (!"data:text/html,".equals(url)) {
                    if (progressBar.isShown()) {
                        progressBar.hide();
                        main_ll.setVisibility(View.GONE);
                    }
                }
                // Runs on every finished page, so the colour follows navigation inside the
                // single-page app.
                setStatusBarColor(url);
            }

            //WebSonic拦截
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Both overloads share the string version, so the Sonic lookup is the same on
                // every API level.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            //WebSonic拦截
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null != sonicSession) {
                    // Returns Sonic's response for the URL, or null to let the WebView fetch it
                    // normally.
                    return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                }
                return null;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyLog.e("url=" + url);
                if (url.indexOf("tel:") > -1) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                if (!url.startsWith("http://portal.example:82/")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                if (view.getHitTestResult() != null) {
                    return false;
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Kept in a field so onActivityResult can forward results to it and destroyWebView can
        // clear it.
        chromeClient = new AnWebChromeClient(this);
        main_wb.setWebChromeClient(chromeClient);
    }

    //根据不同页面设置不同状态栏颜色
    private void setStatusBarColor(String url) {
        if (url.contains("#/login")) {
            StatusBarUtils.setColor(MainActivity.this, Color.rgb(255, 255, 254), 0);
        } else {
            StatusBarUtils.setColor(MainActivity.this, Color.rgb(80, 159, 241), 0);
        }
    }

    private AnWebChromeClient chromeClient;

    /***
     * 顶部网页返回弹窗
     */
    public void showExitDialog() {
        new AlertDialog.Builder(MainActivity.this).
                setTitle("是否退出APP").setNegativeButton("取消", (dialog, which) -> {

        }).
                setPositiveButton("退出", (dialog, which) -> {
                    finish();
                }).show();
    }


    @Override
    protected void onDestroy() {
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }
        destroyWebView(main_wb);
        super.onDestroy();
        System.exit(0);
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Called by page scripts. It returns the JSON built in startLocation, or null before any fix.
     */
    @JavascriptInterface
    public String locationName() {
        return locationName;
    }


    /**
     * On a successful fix it stores the coordinates, pushes the JSON to the page and posts mobile
     * plus coordinates to the server with CookieStr. A permission error triggers one permission
     * request per activity instance, and other error codes are ignored.
     */
    private void startLocation() {
        LocationUtils.getInstance().getLocation(new LocationUtils.OnLocationChangedListener() {

            @Override
            public void onLocationSuccess(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    //定位成功回调信息，设置相关消息
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        startLat = aMapLocation.getLatitude();
                        startLng = aMapLocation.getLongitude();
                        // Gives text like
                        // {"State":"P","City":"C","Street":"S","latitude":"31.2","longitude":"121.4","SubLocality":"D"},
                        // with every value quoted as a string.
                        locationName = "{\"State\":\"" + aMapLocation.getProvince() + "\",\"City\":\"" + aMapLocation.getCity() + "\",\"Street\":\"" +
                                aMapLocation.getStreet() + "\",\"latitude\":\"" + aMapLocation.getLatitude() + "\",\"longitude\":\"" + aMapLocation.getLongitude() +
                                "\",\"SubLocality\":\"" + aMapLocation.getDistrict() + "\"" + "}";
                        MyLog.i("locationName=" + locationName);
                        main_wb.post(() -> {
                            main_wb.loadUrl("javascript:window.locationName(" + "'" + locationName + "')");
                        });
                        // The mobile number is whatever saveUser stored as names[0] under
                        // "taici"/"name".
                        String mobile = PreferenceHelper.readString(MainActivity.this, "taici", "name");
                        Map<String, Object> map = new HashMap<>();
                        map.put("mobile", mobile);
                        map.put("longitude", aMapLocation.getLongitude());
                        map.put("latitude", aMapLocation.getLatitude());
                        // The server's answer is ignored. The response is closed only to release
                        // its connection.
                        OkHttpUtil.sendPost("http://portal.example:82/api-account/collectUserLocation", map, CookieStr, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                response.close();
                            }
                        });
                    } else {
                        if (aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                            if (isFirstShowLocationDialog) {
                                EasyPermissions.requestPermissions(MainActivity.this, "请授权获取经纬度权限"
                                        , PERMISSION_CAMERA_CODE, Manifest.permission.ACCESS_FINE_LOCATION);
                                isFirstShowLocationDialog = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void onLocationFail(int errInfo, String errInfoDesc) {
                //定位失败回调信息，设置相关消息
                MyLog.i("errInfo=" + errInfoDesc);
            }
        });
    }

    public void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Acts as the upload timeout. The tick with 1000–1999 ms left, about 59 seconds after start,
     * hides the overlay, cancels the call held in OkHttpUtil.postFileCall and shows a timeout
     * toast. onFinish does nothing.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (millisUntilFinished / 1000 == 1) {
                mHandler.sendEmptyMessage(201);
                OkHttpUtil.postFileCall.cancel();
                show("提交超时");
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Scan results come back under SCAN_REQUEST_CODE. Every request code other than that one and
     * 1001, including the video request, is also forwarded to chromeClient.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST_CODE) {
            if (data == null) {
                // A cancelled scan returns null data, and the page is asked to reload itself.
                main_wb.loadUrl("javascript:window.reloadPage()");
                return;
            }
            // 从返回的Intent对象中获取扫码结果
            HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
            if (hmsScan != null) {
                String result = hmsScan.originalValue;
                // JSONObject.quote makes the scanned text a valid JS string literal. For example,
                // ab"c becomes "ab\"c" with surrounding quotes.
                main_wb.loadUrl("javascript:window.scanResults(" + JSONObject.quote(result) + ")");
            }
        } else if (requestCode != 1001) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_FOR_RECORD_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                // Stores the local recording for a later upLoad, which runs when MyHandler
                // receives 123123.
                videoPath = data.getStringExtra("intent_extra_video_path");
                asText = data.getStringExtra("asText");
                int isMediaPlayFlag = data.getIntExtra("isMediaPlayFlag", -1);
                // Flag 1 opens RecordActivity to play the recording. Flag 0 and a missing flag
                // (-1) do nothing more.
                if (isMediaPlayFlag == 0) {

                } else if (isMediaPlayFlag == 1) {
                    if (videoPath != null) {
                        Intent intent = new Intent(this, RecordActivity.class);
                        intent.putExtra("path", videoPath);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /***
     * 压缩并提交录制的视频
     */
    @SuppressLint("ClickableViewAccessibility")
    public void upLoad() {
        Toast.makeText(MainActivity.this, "提交中", Toast.LENGTH_SHORT).show();
        main_ll.setOnClickListener(v -> {
        });
        main_ll.setVisibility(View.VISIBLE);
        progressBar.show();
        compressVideo(videoPath);
    }

    /**
     * Transcodes to a unique temp .mp4 in the external cache "video" folder using the 480p preset.
     * A failure to create the file or start transcoding shows a toast and sends 201 to drop the
     * overlay.
     */
    private void compressVideo(String path) {
        File ft = null;
        try {
            File f = new File(getExternalCacheDir(), "video");
            // The mkdir result is ignored, so an existing folder is fine.
            f.mkdir();
            ft = File.createTempFile("TaiChiVideo", ".mp4", f);
        } catch (IOException e) {
            Toast.makeText(MainActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(201);
            return;
        }
        final File pathFile = ft;
        VideoCompressor.Listener listener = new VideoCompressor.Listener() {
            @Override
            public void onTranscodeCompleted() {
                // 视频和封面的上传结果先后不定，两个路径都回来后再通知网页
                videoPath = null;
                // Clearing both paths before the uploads means message 200 passes only after both
                // new server paths are stored.
                bitmapPath = null;
                String videosPath = pathFile.getAbsolutePath();
                Map<String, Object> map = new HashMap<>();
                File file1 = new File(videosPath);
                map.put("file1", file1);
                // The timer starts before the video post, so the 60-second timeout covers both
                // uploads.
                countDown.start();
                // On success the server's path replaces videoPath and 200 is sent. A response with
                // success false sends nothing, so the overlay stays until the timeout tick hides
                // it.
                OkHttpUtil.postFile("http://portal.example:82//api-storage/storage", map,
                        new OkHttpUtil.OnDownDataListener() {
                            @Override
                            public void onResponse(String call, String response) throws JSONException {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean isSuccess = jsonObject.getBoolean("success");
                                if (isSuccess) {
                                    JSONObject object = jsonObject.getJSONObject("obj");
                                    videoPath = object.getString("path");
                                    mHandler.sendEmptyMessage(200);
                                }
                            }

                            @Override
                            public void onFailure(String callError, String error) {
                                Toast.makeText(MainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                                mHandler.sendEmptyMessage(201);
                                countDown.cancel();
                            }
                        });
                // The cover is a thumbnail of the transcoded file, saved to disk by ToolUtils and
                // uploaded separately. A failed cover upload is silent, so the page is not
                // notified and only the timeout clears the overlay.
                Bitmap bpp = ThumbnailUtils.createVideoThumbnail(videosPath, MediaStore.Video.Thumbnails.MINI_KIND);
                String bitmapPaths = ToolUtils.saveBitmap(bpp);
                Map<String, Object> maps = new HashMap<>();
                File files = new File(bitmapPaths);
                maps.put("file1", files);
                OkHttpUtil.postFile("http://portal.example:82//api-storage/storage/photo", maps,
                        new OkHttpUtil.OnDownDataListener() {
                            @Override
                            public void onResponse(String call, String response) throws JSONException {
                                JSONObject jsonObject = new JSONObject(response);
                                boolean isSuccess = jsonObject.getBoolean("success");
                                if (isSuccess) {
                                    JSONObject object = jsonObject.getJSONObject("obj");
                                    bitmapPath = object.getString("path");
                                    mHandler.sendEmptyMessage(200);
                                }
                            }

                            @Override
                            public void onFailure(String callError, String error) {

                            }
                        });
            }

            @Override
            public void onTranscodeCanceled() {
                // Cancel and failure both only drop the overlay, and the page is not told.
                mHandler.sendEmptyMessage(201);
            }

            @Override
            public void onTranscodeFailed(Exception e) {
                mHandler.sendEmptyMessage(201);
            }

            @Override
            public void onTranscodeProgress(double v) {

            }
        };
        try {
            // Runs asynchronously, and the listener above receives the outcome.
            VideoCompressor.with().asyncTranscodeVideo(path, pathFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid480pFormatStrategy(), listener);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(201);
        }
    }

    //-----------------------------JS call----------------------------

    /**
     * 获取用户信息
     *
     * @return
     */
    @JavascriptInterface
    public String userInfo() {
        // Returns whatever ToolUtils builds from this context for the page.
        return ToolUtils.getUserInfo(this);
    }

    /**
     * 用户名密码保存操作
     */
    @JavascriptInterface
    public void saveUser(String[] names) {
        if (names == null || names.length < 5) {
            return;
        }
        PreferenceHelper.write(this, "taici", "name", names[0]);
        PreferenceHelper.write(this, "taici", "psd", names[1]);
        PreferenceHelper.write(this, "taici", "presentcode", names[2]);
        PreferenceHelper.write(this, "taici", "roleid", names[3]);
        PreferenceHelper.write(this, "taici", "employee", names[4]);
    }

    /**
     * set app badge number
     *
     * @param args
     */
    @JavascriptInterface
    public void setBadgeNumber(int args) {
        // Zero or a negative count removes the launcher badge.
        if (args <= 0) {
            ShortcutBadger.removeCount(this);
        } else {
            ShortcutBadger.applyCount(this, args);
        }
    }

    @JavascriptInterface
    public void loginout(String[] args) {
        // Clears the login through ToolUtils, then finish leads to onDestroy ending the process.
        // args is not read.
        ToolUtils.loginout(this);
        finish();
    }

    @JavascriptInterface
    public void upgrade(String[] args) {

    }

    @JavascriptInterface
    public void exitApp() {
        finish();
    }

    @JavascriptInterface
    public void userAgreement() {
    }

    @JavascriptInterface
    public String curVersion() {
        // Same string as setAppVersion in getBasePhoneStatusInfo, so both must change together.
        return "1.8.2";
    }

    /**
     * Clients are detached first so no callbacks fire during teardown. The view is removed from
     * its parent before destroy, and anything destroy throws is swallowed. chromeClient is nulled
     * here, so this must run only once.
     */
    public void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.setWebChromeClient(null);
            chromeClient.clear();
            chromeClient = null;
            webView.setWebViewClient(null);
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
        }
    }

    @JavascriptInterface
    public String convertString(String result) {
        String password = "YOUR_16_BYTE_KEY";
        String algorithmStr = "AES/ECB/PKCS5Padding";
        //加密方法 传递内容 秘钥 类型
        try {
            // Encrypts the text's default-charset bytes with AES/ECB/PKCS5Padding using the bytes
            // of password as the key, then reads the Base64 result as UTF-8. It returns "" only if
            // UTF-8 is unsupported.
            return new String(EncryptUtil.encryptAES2Base64(result.getBytes(), password.getBytes(), algorithmStr, null), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void reloadPage() {
        // Reload is moved to the UI thread because this runs on a WebView binder thread.
        if (main_wb != null) {
            runOnUiThread(() -> main_wb.reload());
        }
    }

    private final int SCAN_REQUEST_CODE = 211;

    @JavascriptInterface
    public void scan() {
        // The scanner activity's result returns to onActivityResult under SCAN_REQUEST_CODE.
        ScanUtil.startScan(this, SCAN_REQUEST_CODE, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).create());
    }

    @JavascriptInterface
    public void videoRecord(String message) {
        boolean voicePermission = ToolUtils.isVoicePermission();
        boolean cameraPermission = ToolUtils.isCameraPermission();
        boolean storagePermission = ToolUtils.isStoragePermission(this);
        if (voicePermission && storagePermission && cameraPermission) {
            if (message != null) {
                VideoInputActivity.startActivityForResult(this, REQUEST_CODE_FOR_RECORD_VIDEO,
                        VideoInputActivity.Q720, Integer.parseInt(message));
            } else {
                Toast.makeText(this, "传递数据为空", Toast.LENGTH_SHORT).show();
            }
        } else {
            ToolUtils.showPermissionDialog(this, "请手动设置相机、麦克风、存储权限");
        }
    }

    @JavascriptInterface
    public void shotScreen(String message) {
        boolean storagePermission = EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!storagePermission) {
            EasyPermissions.requestPermissions(this, "请授权保存图片的权限"
                    , PERMISSION_WRITE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        if (message != null) {
            try {
                // Any missing key throws JSONException, which is only logged, so nothing is saved
                // and no toast appears.
                JSONObject jsonObject = new JSONObject(message);
                double x = jsonObject.getDouble("x");
                double y = jsonObject.getDouble("y");
                double height = jsonObject.getDouble("height");
                double width = jsonObject.getDouble("width");
                runOnUiThread(() -> {
                    Bitmap screen = startScreen(x, y, width, height);
                    boolean isSuccess = ToolUtils.saveImageToGallery(this, screen);
                    if (isSuccess) {
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "传递数据为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Converts each dp value to pixels before cropping. At density 3, x 10 gives 30 px and width
     * 100 gives 300 px. createBitmap throws IllegalArgumentException if the rectangle leaves the
     * cached bitmap, and a null cache yields null.
     */
    private Bitmap startScreen(double x, double y, double width, double height) {
        main_wb.setDrawingCacheEnabled(true);
        main_wb.buildDrawingCache();
        Bitmap bitmap = main_wb.getDrawingCache();
        Bitmap newBitmap = null;
        if (bitmap != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            newBitmap = Bitmap.createBitmap(bitmap,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) x, dm),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) y, dm),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) width, dm),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) height, dm));
        }
        // The cache is released and disabled again, so the next capture rebuilds it from the
        // current page.
        main_wb.destroyDrawingCache();
        main_wb.setDrawingCacheEnabled(false);
        return newBitmap;
    }


    /**
     * Gathers device, account, permission and browser details into an ErrorInfoBean. authinfos
     * lists each requested permission with its grant, for example "android.permission.CAMERA
     * 授权情况为：true,". Network speed and type are fixed at 未知.
     */
    public ErrorInfoBean getBasePhoneStatusInfo() {
        String phoneModel = SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel();
        String SDK = SystemUtil.getSystemVersion();
        String ua = main_wb.getSettings().getUserAgentString();
        String operator = NetUtil.getOperatorName(this);
        String name = PreferenceHelper.readString(this, "taici", "name");
        Date date = new Date(System.currentTimeMillis());
        String format = simpleDateFormat.format(date);
        //定义权限信息
        authinfos = "";
        PackageManager mPm = this.getPackageManager();
        try {
            PackageInfo pack = mPm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pack != null) {
                //这里判断是否授权 仅仅判断授权  不判断读取文件
                String[] datastr = pack.requestedPermissions;
                if (datastr != null) {
                    for (String str : datastr) {
                        boolean pm = (mPm.checkPermission(str, this.getPackageName())
                                == PackageManager.PERMISSION_GRANTED);
                        authinfos += str + " 授权情况为：" + pm + ",";
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ErrorInfoBean errorInfoBean = new ErrorInfoBean();
        errorInfoBean.setAccount(name);
        errorInfoBean.setAppVersion("1.8.2");
        errorInfoBean.setAuthinfos(authinfos);
        errorInfoBean.setBrowserVersion(ua);
        errorInfoBean.setNetworkSpeed("未知");
        errorInfoBean.setNetworkType("未知");
        errorInfoBean.setOperatorName(operator);
        errorInfoBean.setPhoneModel(phoneModel);
        errorInfoBean.setTime(format);
        errorInfoBean.setSystemVersion(SDK);
        return errorInfoBean;
    }

    @JavascriptInterface
    public void distance(String message) {
        try {
            if (message != null) {
                JSONObject jsonObject = new JSONObject(message);
                double longitude = jsonObject.getDouble("longitude");
                double latitude = jsonObject.getDouble("latitude");
                double distance = ToolUtils.getDistance(startLat, startLng, latitude, longitude);
                main_wb.post(new Runnable() {
                    @Override
                    public void run() {
                        main_wb.loadUrl("javascript:window.getDistance('" + distance + "')");
                    }
                });
            } else {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void startNavigation(String message) {
        try {
            if (message != null) {
                JSONObject jsonObject = new JSONObject(message);
                double longitude = jsonObject.getDouble("longitude");
                double latitude = jsonObject.getDouble("latitude");
                ToolUtils.startNavigation(this, latitude, longitude);
            } else {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Uses code 10001, which the permission callbacks do not act on.
     */
    public void initPermission() {
        EasyPermissions.requestPermissions(this, "请通过权限否则不能使用某些功能！", 10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.e("ChintLog", "onPermissionsGranted requestCode=" + requestCode);
        switch (requestCode) {
            case PERMISSION_WRITE_CODE:
                Toast.makeText(this, "授权成功，请重新保存", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.e("ChintLog", "onPermissionsDenied requestCode=" + requestCode);
        switch (requestCode) {
            case PERMISSION_WRITE_CODE:
                ToolUtils.showPermissionDialog(this, "保存失败，请开启存储权限");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions matches the result and calls onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 只需要调用EasyPermissions.onRequestPermissionsResult()
        // 具体的回调在是否获取到权限的回调方法中
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
