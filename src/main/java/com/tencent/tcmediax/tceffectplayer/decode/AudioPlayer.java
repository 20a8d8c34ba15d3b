package com.tencent.tcmediax.tceffectplayer.decode;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.tcmediax.utils.Log;

import java.nio.ByteBuffer;

/**
 * 音频播放器 – 用 MediaCodec 解码文件的音轨，在自己的线程上写入 AudioTrack
 * <p>
 * Callers steer it through its flags: paused pauses play until resume(), muted plays at volume 0,
 * stopped ends the play. A blocking AudioTrack write paces the decoding. While decoding, release
 * is deferred: the caller sets pendingRelease and the play releases the thread when it ends.
 */
public class AudioPlayer {
    private static final String TAG = "TCEffect.MC.Audio";

    public volatile boolean muted;
    public volatile boolean paused;
    public volatile boolean stopped;
    public volatile boolean decoding;
    public volatile boolean pendingRelease;
    /** Same rules as AbstractVideoDecoder: decremented at each end of stream. */
    public int playLoopCount = 1;
    public HandlerThread thread;
    public Handler handler;
    public final Object pauseLock = new Object();
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Returns 0 once the play is posted to the audio thread, -10001 when the file can't be read or
     * has no audio track, -10003 when the player was stopped first (a decoder error may stop it
     * from the decode thread while the start task is still running).
     */
    public synchronized int startPlay(String path) {
        if (stopped) {
            Log.e(TAG, "startPlay after stop");
            return -10003;
        }
        MediaExtractor extractor = null;
        int trackIndex = -1;
        try {
            extractor = MediaUtils.createExtractor(path);
            trackIndex = MediaUtils.findAudioTrack(extractor);
        } catch (Throwable e) {
            Log.e(TAG, "MediaExtractor exception e=" + e);
        }
        if (trackIndex < 0) {
            Log.e(TAG, "MediaExtractor No audio track found");
            if (extractor != null) {
                extractor.release();
            }
            return -10001;
        }
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("tceffect_anim_audio_decode_thread");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        decoding = true;
        final MediaExtractor source = extractor;
        final int track = trackIndex;
        handler.post(() -> play(source, track));
        return 0;
    }

    public void setLoopCount(int loopCount) {
        // Zero or less plays without end, as for the video decoder.
        playLoopCount = loopCount <= 0 ? Integer.MAX_VALUE - 1 : loopCount;
        Log.d(TAG, "setLoopCount loopCount:" + loopCount + ", playLoopCount:" + playLoopCount);
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /** Ends the thread; a play still running sees stopped and ends first. */
    public synchronized void release() {
        stopped = true;
        if (thread != null) {
            thread.quitSafely();
        }
        thread = null;
        handler = null;
    }

    private void play(MediaExtractor extractor, int trackIndex) {
        MediaCodec codec = null;
        AudioTrack audioTrack = null;
        try {
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            boolean inputDone = false;
            float volume = -1f;
            while (!stopped) {
                if (paused) {
                    if (audioTrack != null) {
                        audioTrack.pause();
                    }
                    // Callers set stopped without waking this wait, so it wakes up to look.
                    synchronized (pauseLock) {
                        while (paused && !stopped) {
                            pauseLock.wait(20);
                        }
                    }
                    if (audioTrack != null) {
                        audioTrack.play();
                    }
                }
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000L);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000L);
                if (outIndex < 0) {
                    continue;
                }
                if (audioTrack == null) {
                    // The decoder's output format tells the PCM layout.
                    audioTrack = createAudioTrack(codec.getOutputFormat());
                    audioTrack.play();
                }
                float target = muted ? 0f : 1f;
                if (target != volume) {
                    audioTrack.setVolume(target);
                    volume = target;
                }
                if (bufferInfo.size > 0) {
                    ByteBuffer pcm = codec.getOutputBuffer(outIndex);
                    pcm.position(bufferInfo.offset);
                    audioTrack.write(pcm, bufferInfo.size, AudioTrack.WRITE_BLOCKING);
                }
                codec.releaseOutputBuffer(outIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    playLoopCount--;
                    Log.d(TAG, "EOS, playLoopCount:" + playLoopCount);
                    if (playLoopCount <= 0) {
                        break;
                    }
                    extractor.seekTo(0L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    codec.flush();
                    inputDone = false;
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "play exception e=" + e);
        }
        try {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
            }
            if (codec != null) {
                try {
                    // A codec in its error state throws here; it is released all the same.
                    codec.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "stop e=" + e);
                }
                codec.release();
            }
            extractor.release();
        } catch (Throwable e) {
            Log.e(TAG, "release e=" + e);
        }
        decoding = false;
        if (pendingRelease) {
            release();
        }
    }

    private static AudioTrack createAudioTrack(MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int encoding = format.containsKey(MediaFormat.KEY_PCM_ENCODING)
                ? format.getInteger(MediaFormat.KEY_PCM_ENCODING) : AudioFormat.ENCODING_PCM_16BIT;
        return new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAudioFormat(new AudioFormat.Builder().setSampleRate(sampleRate).setChannelMask(channelMask)
                        .setEncoding(encoding).build())
                .setBufferSizeInBytes(AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
    }
}
