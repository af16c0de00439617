/*
 * Answers a web page's file input by opening the system chooser for any openable file. It keeps
 * the page's callback until the result comes back, then hands back one picked Uri or null. The
 * hosting Activity must forward its onActivityResult here.
 */
package com.fentalin.taichi.gfy.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页选择文件
 */
public class AnWebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_REQUEST_CODE = 1002;
    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public AnWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // Only one pending callback is kept, so a second chooser replaces the first.
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // A cancelled pick or missing data sends null. The callback is then dropped so it fires
        // only once per chooser.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        filePathCallback = null;
    }

    public void clear() {
        filePathCallback = null;
        // After clear, onShowFileChooser would dereference a null activity.
        activity = null;
    }
}
