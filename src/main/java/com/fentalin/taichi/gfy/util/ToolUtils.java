/*
 * Gathers small app helpers. It saves bitmaps as JPEG files, builds the stored user as JSON from
 * the taici preferences file and clears that file on logout. It probes microphone and camera
 * access by actually using them, checks storage permission and offers a dialog to the app settings
 * page. It also measures distance and starts AMap navigation. saveBitmap and saveImageToGallery
 * share save, which returns null on any failure.
 */
package com.fentalin.taichi.gfy.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ToolUtils {
    /**
     * getUserInfo puts one JSON entry per key, and any key never stored reads as an empty string.
     */
    private static final String[] USER_KEYS = {"name", "psd", "presentcode", "roleid", "employee"};

    /**
     * 保存缩略图到缓存目录，返回路径
     */
    public static String saveBitmap(Bitmap bitmap) {
        // Writes to the JVM temporary directory. A null bitmap or a failed write gives an empty
        // string instead of a path.
        File file = save(bitmap, new File(System.getProperty("java.io.tmpdir")));
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * 保存图片到相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File file = save(bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (file == null) {
            return false;
        }
        // The media scan broadcast makes the new file visible to gallery apps.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    private static File save(Bitmap bitmap, File dir) {
        if (bitmap == null) {
            return null;
        }
        // The mkdirs result is ignored. If the folder is missing, opening the stream throws
        // FileNotFoundException, an IOException, and save returns null.
        dir.mkdirs();
        // The name comes from the current millisecond, so saves in different milliseconds get
        // separate files.
        File file = new File(dir, "TaiChi" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. The stream is closed by try-with-resources before the file is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            MyLog.e("save bitmap " + e);
            return null;
        }
    }

    public static String getUserInfo(Context context) {
        JSONObject user = new JSONObject();
        try {
            // A JSONException ends the loop, and the object is returned with the keys put so far.
            for (String key : USER_KEYS) {
                user.put(key, PreferenceHelper.readString(context, "taici", key));
            }
        } catch (JSONException e) {
            MyLog.e("getUserInfo " + e);
        }
        return user.toString();
    }

    public static void loginout(Context context) {
        // Clears every key in the taici file, not only the user keys.
        context.getSharedPreferences("taici", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * 试录音判断麦克风权限
     */
    public static boolean isVoicePermission() {
        AudioRecord record = null;
        try {
            // Probes the microphone by really starting a 44100 Hz mono 16-bit recording. Any
            // exception, or a state other than recording, counts as no access. The finally block
            // releases the recorder on every path, including after the return value is computed.
            int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    /**
     * 试打开相机判断相机权限
     */
    public static boolean isCameraPermission() {
        try {
            // Opens the default camera and writes its own parameters back to it. An exception from
            // either step gives false.
            Camera camera = Camera.open();
            camera.setParameters(camera.getParameters());
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isStoragePermission(Context context) {
        // Only write access is checked, not read access.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 提示手动开启权限
     */
    public static void showPermissionDialog(Activity activity, String message) {
        // The negative button only closes the dialog. The positive button opens this app's system
        // details page, where the user can grant permissions.
        new AlertDialog.Builder(activity).setTitle(message)
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }

    /**
     * 两点间距离（米）
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Straight-line distance in metres. LocationTest expects about 1110 m for 0.01 degree of
        // latitude.
        return CoordinateConverter.calculateLineDistance(new DPoint(lat1, lng1), new DPoint(lat2, lng2));
    }

    /**
     * 打开高德地图导航到该点
     */
    public static void startNavigation(Context context, double lat, double lng) {
        // Puts the target in the route URI as dlat and dlon. The dev and t parameters are passed
        // as written, and NEW_TASK lets a non-Activity Context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dev=0&t=0"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装地图", Toast.LENGTH_SHORT).show();
        }
    }
}
