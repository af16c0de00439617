/*
 * Plays the video whose file path arrives in the path extra, with playback controls. On submit, it
 * sends message 123123 to MainActivity's static handler and closes.
 */
package com.fentalin.taichi.gfy.view;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentalin.taichi.gfy.R;

/**
 * 预览录制的视频并提交
 */
public class RecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        VideoView videoView = findViewById(R.id.record_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
        findViewById(R.id.record_submit).setOnClickListener(v -> {
            // The message goes out before finish. mHandler is a static field, so it must be set
            // before the button is pressed or this line throws.
            MainActivity.mHandler.sendEmptyMessage(123123);
            finish();
        });
    }
}
