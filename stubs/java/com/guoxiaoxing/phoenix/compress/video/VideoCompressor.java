// Stand-in for Phoenix's VideoCompressor, which no registry serves: it does not transcode, it writes the
// output from the input on the main thread's queue and tells the listener; a missing input fails.
package com.guoxiaoxing.phoenix.compress.video;

import android.os.Handler;
import android.os.Looper;

import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

public class VideoCompressor {

    public static VideoCompressor with() {
        return new VideoCompressor();
    }

    public void asyncTranscodeVideo(String inPath, String outPath, MediaFormatStrategy strategy, Listener listener)
            throws IOException {
        new Handler(Looper.getMainLooper()).post(() -> {
            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(outPath)))) {
                sink.writeAll(Okio.source(new File(inPath)));
            } catch (IOException e) {
                listener.onTranscodeFailed(e);
                return;
            }
            listener.onTranscodeProgress(1);
            listener.onTranscodeCompleted();
        });
    }

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
