/*
 * Robolectric tests of the video flow in MainActivity, from videoRecord to the page.
 * recordAndSubmit plays the external recorder's result back by hand, submits in RecordActivity and
 * runs the stub compressor's copy on the main looper. It then registers metadata for the
 * compressed file so a thumbnail can be taken. Each test then waits for the uploads to
 * PortalServer and checks the page call, the failure toast or the timeout toast.
 */
package com.fentalin.taichi.gfy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentalin.taichi.gfy.R;
import com.fentalin.taichi.gfy.util.OkHttpUtil;
import com.sh.shvideolibrary.VideoInputActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.OkHttpClient;

import portal.PortalServer;

/** Job 14: record, review, upload, and the page gets the stored paths. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Granted together through the application shadow before the activity is built; leaving them
     * out is how the permission dialog is reached.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * With granted false it returns right after videoRecord. Otherwise it returns with the uploads
     * still pending, for the caller to wait on.
     */
    private MainActivity recordAndSubmit(boolean granted) throws Exception {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.videoRecord("15");
        if (!granted) {
            return activity;
        }
        // The stub recorder finishes with no result, so the test delivers one itself through
        // receiveResult.
        Intent recorder = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoInputActivity.class.getName(), recorder.getComponent().getClassName());
        // A real file is needed because the stub compressor fails when its input is missing.
        File video = File.createTempFile("record", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3, 4});
        // "00:15" is the duration text that the page JSON later carries as time.
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, new Intent()
                .putExtra("intent_extra_video_path", video.getPath()).putExtra("asText", "00:15").putExtra("isMediaPlayFlag", 1));
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(video.getPath(), review.getStringExtra("path"));
        // Building with the review Intent hands RecordActivity the recorded path.
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, review).setup().get();
        record.findViewById(R.id.record_submit).performClick();
        assertTrue(record.isFinishing());
        // The stub compressor posts its copy to the main looper, so running one task performs it.
        shadowOf(Looper.getMainLooper()).runOneTask(); // upLoad: the compressor's output now exists
        // The app chooses the output name, so the file is found as the first entry of the cache's
        // video folder.
        String compressed = new File(activity.getExternalCacheDir(), "video").listFiles()[0].getPath();
        // Metadata is keyed by the compressed path, giving 64x48, 2000 ms, and a frame at
        // 1,000,000 µs, which is 1 s into the clip.
        ShadowMediaMetadataRetriever.addMetadata(compressed, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(compressed, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(compressed, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(compressed, 1000000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        return activity;
    }

    @Test
    public void uploadReachesPage() throws Exception {
        PortalServer portal = new PortalServer(Files.createTempDirectory("portal").toFile());
        try {
            MainActivity activity = recordAndSubmit(true);
            WebView webView = activity.findViewById(R.id.main_wb);
            // Polls until the WebView's last load is the getVideo call.
            LocationTest.waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.getVideo"));
            String page = shadowOf(webView).getLastLoadedUrl();
            // Takes the object literal between the first '{' and the last '}' of that call.
            JSONObject video = new JSONObject(page.substring(page.indexOf('{'), page.lastIndexOf('}') + 1));
            // The portal answers with absolute stored paths, so they equal the File entries it
            // recorded.
            assertTrue(portal.files.contains(new File(video.getString("videoPath"))));
            assertTrue(portal.files.contains(new File(video.getString("imagePath"))));
            assertEquals("00:15", video.getString("time"));
            assertEquals(View.GONE, activity.findViewById(R.id.main_ll).getVisibility());
        } finally {
            portal.stop();
        }
    }

    @Test
    public void uploadWithoutPortalFails() throws Exception {
        // With no PortalServer running, the uploads cannot connect.
        MainActivity activity = recordAndSubmit(true);
        LocationTest.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.main_ll).getVisibility());
    }

    @Test
    public void thumbnailFailureTimesOut() throws Exception {
        PortalServer portal = new PortalServer(Files.createTempDirectory("portal").toFile());
        try {
            MainActivity activity = recordAndSubmit(true);
            // Clearing the registered frames means no thumbnail is made, so only the video reaches
            // the portal.
            ShadowMediaMetadataRetriever.reset(); // no thumbnail, so its upload fails
            // The private static client is read so the test can wait until no HTTP call is
            // running.
            OkHttpClient http = ReflectionHelpers.getStaticField(OkHttpUtil.class, "client");
            LocationTest.waitFor(() -> portal.files.size() == 1 && http.dispatcher().runningCallsCount() == 0);
            // Advancing the main looper's clock 60 s lets a timeout posted there fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertEquals("提交超时", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.main_ll).getVisibility());
        } finally {
            portal.stop();
        }
    }

    @Test
    public void recordNeedsPermissionsAndSeconds() throws Exception {
        MainActivity activity = recordAndSubmit(false);
        // alertTitle is the title view of the platform AlertDialog.
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("请手动设置相机、麦克风、存储权限", title.getText().toString());
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // Permissions now pass, so the null seconds argument is what yields this toast.
        activity.videoRecord(null);
        assertEquals("传递数据为空", ShadowToast.getTextOfLatestToast());
    }
}
