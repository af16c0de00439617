// Stand-in for Phoenix's MediaFormatStrategy: the target format, unused by the stand-in compressor.
package com.guoxiaoxing.phoenix.compress.video.format;

public interface MediaFormatStrategy {
}
