/*
 * WebViewClient subclass with no overrides, so every callback keeps the platform default.
 */
package com.fentalin.taichi.gfy.webview;

import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
}
