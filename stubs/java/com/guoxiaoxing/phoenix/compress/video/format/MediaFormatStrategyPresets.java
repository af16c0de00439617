// Stand-in for Phoenix's MediaFormatStrategyPresets.
package com.guoxiaoxing.phoenix.compress.video.format;

public class MediaFormatStrategyPresets {

    public static MediaFormatStrategy createAndroid480pFormatStrategy() {
        // Empty here; the library's preset sets a 480p output format.
        return new MediaFormatStrategy() {
        };
    }
}
