/*
 * Carries one decoded audio frame and its format facts to a listener; every field is final and set
 * once by the constructor.
 */
package com.tencent.tcmediax.tceffectplayer.api.data;

/** One frame of decoded audio (PCM). */
public class TCEffectAudioFrameData {
    public final byte[] data;
    public final int size;
    public final int format;
    public final long channelLayout;
    public final int sampleRate;
    public final int channels;
    public final int nbSamples;
    public final long ptsMs;

    public TCEffectAudioFrameData(byte[] data, int size, int format, long channelLayout, int sampleRate,
                                  int channels, int nbSamples, long ptsMs) {
        // The array is kept as given, not copied, so the producer and its listeners share it.
        this.data = data;
        this.size = size;
        this.format = format;
        this.channelLayout = channelLayout;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.nbSamples = nbSamples;
        this.ptsMs = ptsMs;
    }
}
