/*
 * Sends form and multipart POST requests through one shared OkHttpClient. sendPost hands the raw
 * OkHttp callback to the caller, so its results arrive off the main thread. postFile instead reads
 * the body on the callback thread and then posts the outcome to the main thread through
 * mainHandler. The Call of the latest upload is kept in postFileCall so other code can reach it.
 */
package com.fentalin.taichi.gfy.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten by each postFile call, so it only ever refers to the newest upload.
     */
    public static Call postFileCall;

    /**
     * 表单提交，带上网页的cookie
     */
    public static void sendPost(String url, Map<String, Object> params, String cookie, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // Each value is sent through String.valueOf, so a null value is sent as the text null.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        // With a null cookie, no Cookie header is sent.
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        client.newCall(request.build()).enqueue(callback);
    }

    /**
     * 上传文件，File 类型的值作为文件提交，结果在主线程回调
     */
    public static void postFile(String url, Map<String, Object> params, OnDownDataListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A File value becomes a file part named after the file and typed
            // application/octet-stream. Any other value becomes a plain text field.
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                body.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        postFileCall = client.newCall(new Request.Builder().url(url).post(body.build()).build());
        postFileCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onFailure(url, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string before posting, so the main thread receives
                // finished text. A non-2xx status still goes to onFailure as the status code, a
                // space and the body, for example "500 " followed by the body.
                String result = response.body().string();
                mainHandler.post(() -> {
                    try {
                        if (response.isSuccessful()) {
                            listener.onResponse(url, result);
                        } else {
                            listener.onFailure(url, response.code() + " " + result);
                        }
                    } catch (JSONException e) {
                        listener.onFailure(url, e.toString());
                    }
                });
            }
        });
    }

    public interface OnDownDataListener {
        void onResponse(String call, String response) throws JSONException;

        void onFailure(String callError, String error);
    }
}
