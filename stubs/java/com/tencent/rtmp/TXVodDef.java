/*
 * Stand-in for the video-player library's data definitions (com.tencent.rtmp, a library that can't
 * be had here): the audio frame a TXVodPlayer hands to its audio-frame listener.
 */
package com.tencent.rtmp;

public class TXVodDef {
    public static class TXVodAudioFrameData {
        /** PCM bytes; size of them are used. */
        public byte[] data;
        public int size;
        /** Sample encoding, an android.media.AudioFormat ENCODING_* value. */
        public int format;
        /** Channel mask, an android.media.AudioFormat CHANNEL_OUT_* value. */
        public long channelLayout;
        public int sampleRate;
        public int channels;
        /** Samples per channel in this frame. */
        public int nbSamples;
        /** Media time of the frame's first sample. */
        public long ptsMs;
    }
}
