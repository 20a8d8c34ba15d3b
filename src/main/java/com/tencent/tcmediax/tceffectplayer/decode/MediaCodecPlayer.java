/*
 * Runs one effect playback by pairing a video decoder with an audio player, passing decoder events
 * on to an outer listener and reporting progress on the main thread. Loop count, surface and mute
 * are stored here and pushed to whichever players currently exist, so values set before the
 * players exist are kept. decoderListener wraps the outer listener: it tracks playing and starts
 * or cancels the progress loop. That loop starts with message 1000, sent on the first frame or a
 * loop restart, and reposts itself each interval while playing. stop, onStopped and onError remove
 * it.
 */
package com.tencent.tcmediax.tceffectplayer.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.k.EffectConfig;
import com.tencent.tcmediax.utils.Log;

public class MediaCodecPlayer {

    // Message 1000 drives the periodic progress callback while playing.
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                long playedMs = 0;
                if (videoDecoder != null) {
                    long durationMs = getDurationMs();
                    int playedFrameCount = videoDecoder.frameCount;
                    // Example: durationMs 3000, 45 frames played of 90 gives 3000 * 0.5 = 1500 ms;
                    // 120 played is clamped to 90, giving 3000.
                    int totalFrameCount = progressInfo != null ? ((AnimConfig) progressInfo).totalFrameCount : 0;
                    if (playedFrameCount >= totalFrameCount) {
                        playedFrameCount = totalFrameCount;
                    }
                    // A zero total frame count leaves playedMs at 0, which avoids dividing by
                    // zero.
                    if (totalFrameCount != 0) {
                        playedMs = (long) (durationMs * (playedFrameCount / (float) totalFrameCount));
                    }
                }
                long durationMs = getDurationMs();
                // When arg1 is 1, arg2 overrides both values, so the callback reports the whole
                // duration as played.
                if (msg.arg1 == 1) {
                    durationMs = msg.arg2;
                    playedMs = msg.arg2;
                }
                // A zero duration or zero played time suppresses the callback, so a tick before
                // any frame is decoded reports nothing.
                if (durationMs != 0 && playedMs != 0 && listener != null) {
                    listener.onFrameReady((int) durationMs, (int) playedMs);
                }
                if (playing) {
                    int interval = (config != null) ? config.getProgressCallbackIntervalMs() : 200;
                    if (isProgressCallbackEnabled() && playing) {
                        // Clears any pending tick before posting the next one. When onLoopRestart
                        // adds a tick while one is already pending, this keeps a single chain of
                        // ticks.
                        handler.removeMessages(1000);
                        Message message = new Message();
                        message.what = 1000;
                        handler.sendMessageDelayed(message, interval);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Set true by the first frame; cleared by stop, shutdown, stop and error events, which ends
     * the reposting in handleMessage.
     */
    public boolean playing;
    public TCEffectConfig config;
    public Surface surface;
    public EffectConfig progressInfo;
    public AbstractVideoDecoder videoDecoder;
    public AudioPlayer audioPlayer;
    public DecodeListener listener;
    /**
     * Relays decoder events to listener and keeps playing and the progress loop in step with them.
     */
    public final DecodeListener decoderListener = new DecodeListener() {
        @Override
        public void onShutdown() {
            playing = false;
            if (listener != null) {
                listener.onShutdown();
            }
        }

        @Override
        public void onStopped() {
            playing = false;
            if (listener != null) {
                listener.onStopped();
                if (isProgressCallbackEnabled()) {
                    handler.removeMessages(1000);
                }
            }
        }

        @Override
        public void onSizeChanged(int width, int height) {
            if (listener != null) {
                listener.onSizeChanged(width, height);
            }
        }

        @Override
        public void onError(int code, String msg) {
            playing = false;
            if (listener != null) {
                listener.onError(code, msg);
                if (isProgressCallbackEnabled()) {
                    handler.removeMessages(1000);
                }
            }
        }

        @Override
        public void onLoopRestart() {
            if (listener != null) {
                listener.onLoopRestart();
                if (isProgressCallbackEnabled()) {
                    handler.sendEmptyMessage(1000);
                }
            }
        }

        @Override
        public void onFirstFrame() {
            // Marks playback as started before the first progress tick, so handleMessage keeps
            // reposting.
            playing = true;
            if (listener != null) {
                listener.onFirstFrame();
                if (isProgressCallbackEnabled()) {
                    handler.sendEmptyMessage(1000);
                }
            }
        }
    };
    public int loopCount;
    public boolean mute;

    public MediaCodecPlayer() {
        Log.i("TCEffect.MCPlayer", "create instance " + this);
    }

    /**
     * Progress ticks are never posted or removed while config is null.
     */
    public final boolean isProgressCallbackEnabled() {
        if (config != null) {
            return config.isEnableProgressCallback();
        }
        return false;
    }

    public long getDurationMs() {
        // Clamps a negative decoder duration to 0.
        return videoDecoder != null ? Math.max(0L, videoDecoder.durationMs) : 0L;
    }

    public void stop() {
        Log.i("TCEffect.MCPlayer", this + " stop");
        playing = false;
        if (videoDecoder != null) {
            Log.i("TCEffect.MCPlayer", this + " stop videoDecoder");
            // Detaches decoderListener before stopping, so events raised during teardown no longer
            // reach the outer listener.
            videoDecoder.listener = null;
            videoDecoder.stop();
            HardwareVideoDecoder hd = (HardwareVideoDecoder) videoDecoder;
            // A decoder still decoding is flagged for later release and stopped; an idle one is
            // shut down right away.
            if (hd.decoding) {
                hd.pendingRelease = true;
                hd.stop();
            } else {
                hd.postShutdown();
            }
            // Dropping the references means later setters only store their values until new
            // players are assigned.
            videoDecoder = null;
        }
        if (audioPlayer != null) {
            Log.i("TCEffect.MCPlayer", this + " stop audioPlayer");
            audioPlayer.stopped = true;
            // Release waits while audio is still decoding; otherwise it happens right away.
            if (audioPlayer.decoding) {
                audioPlayer.pendingRelease = true;
                audioPlayer.stopped = true;
            } else {
                audioPlayer.release();
            }
            audioPlayer = null;
        }
        if (isProgressCallbackEnabled()) {
            handler.removeMessages(1000);
        }
    }

    @Override
    public String toString() {
        // Identity hash in hex, so log lines from different instances can be told apart.
        return StringBuilderUtil.newStringBuilder("MediaCodecPlayer{")
                .append(Integer.toHexString(hashCode()))
                .append("}")
                .toString();
    }

    /**
     * The loop count of both video and audio. It is stored even when neither player exists yet.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        if (videoDecoder != null) {
            videoDecoder.setLoopCount(loopCount);
        }
        if (audioPlayer != null) {
            audioPlayer.setLoopCount(loopCount);
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (videoDecoder != null) {
            videoDecoder.surface = surface;
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (audioPlayer != null) {
            audioPlayer.muted = mute;
        }
    }
}
