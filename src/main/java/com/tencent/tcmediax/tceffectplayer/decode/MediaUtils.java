package com.tencent.tcmediax.tceffectplayer.decode;

import android.media.MediaExtractor;

// SKELETON: to be written by the decode task.
public class MediaUtils {
    public static MediaExtractor createExtractor(String path) throws java.io.IOException {
        return null;
    }

    public static int findVideoTrack(MediaExtractor extractor) {
        return -1;
    }

    public static boolean isCodecSupported(String mime) {
        return false;
    }
}
