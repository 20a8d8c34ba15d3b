/*
 * Stand-in for the video-player library's player TXVodPlayer (com.tencent.rtmp, a library that
 * can't be had here). It draws no picture: it reads the file's facts with MediaMetadataRetriever
 * (duration, video width/height, audio track, sample rate) and lets play time run on a Handler of
 * the main looper, telling its listener, on that looper, what the library tells:
 * 2009 (EVT_PARAM1/EVT_PARAM2 the video size), 2003 (first frame: play begins), 2005 (progress,
 * every PROGRESS_INTERVAL_MS), 6001 at each end while looping, 2006 at the end; -2303 when the file
 * is missing, -6003 when its facts can't be read. pause stops time, resume restarts it, seek moves
 * it, the rate scales it (0 or less plays at normal speed). With the config's audio-frame switch
 * (extension key "120" true), an audio-frame listener and an audio track, each tick hands over the
 * time played as one frame of 16-bit stereo PCM silence.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.util.HashMap;

public class TXVodPlayer {
    public static final int PROGRESS_INTERVAL_MS = 200;
    private static final int AUDIO_CHANNELS = 2;
    private static final int DEFAULT_SAMPLE_RATE = 44100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    private ITXVodPlayListener listener;
    private ITXVodPlayListener.ITXVodAudioFrameDataListener audioListener;
    private TXVodPlayConfig config;
    private Surface surface;
    private boolean hardwareDecode = true;
    private int renderMode;
    private int renderRotation;
    private boolean requestAudioFocus = true;
    private boolean mute;
    private boolean loop;
    private float rate = 1.0f;
    /** Seconds; used by the next startVodPlay only. */
    private float startTime;

    /** Counts plays, so that work of a stopped play does nothing. */
    private int generation;
    /** A readable file is loaded and not yet at its end. */
    private boolean started;
    private boolean playing;
    private long durationMs;
    private boolean hasAudio;
    private int sampleRate;
    private double positionMs;
    /** Media time up to which audio frames were handed over. */
    private double audioMs;
    private long lastUptimeMs;

    public TXVodPlayer(Context context) {
    }

    public void startVodPlay(String url) {
        stopPlay(false);
        final int play = generation;
        String path = url != null && url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        long duration = 0;
        int width = 0;
        int height = 0;
        if (path == null || (!path.contains("://") && !new File(path).isFile())) {
            postError(play, TXVodConstants.VOD_PLAY_ERR_FILE_NOT_FOUND, "file not found: " + url);
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.contains("://")) {
                retriever.setDataSource(path, new HashMap<>());
            } else {
                retriever.setDataSource(path);
            }
            duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            long rateHz = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            sampleRate = rateHz > 0 ? (int) rateHz : DEFAULT_SAMPLE_RATE;
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (duration <= 0) {
            postError(play, TXVodConstants.VOD_PLAY_ERR_DEMUXER_FAIL, "can't read the media of " + url);
            return;
        }
        durationMs = duration;
        positionMs = Math.min(Math.max(startTime * 1000.0, 0), durationMs);
        audioMs = positionMs;
        startTime = 0;
        started = true;
        playing = true;
        lastUptimeMs = SystemClock.uptimeMillis();
        final int videoWidth = width;
        final int videoHeight = height;
        handler.post(() -> {
            if (play != generation) return;
            if (videoWidth > 0 && videoHeight > 0) {
                Bundle size = new Bundle();
                size.putInt(TXVodConstants.EVT_PARAM1, videoWidth);
                size.putInt(TXVodConstants.EVT_PARAM2, videoHeight);
                send(TXVodConstants.VOD_PLAY_EVT_CHANGE_RESOLUTION, size);
            }
            if (play != generation) return;
            send(TXVodConstants.VOD_PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
        });
        handler.postDelayed(tick, PROGRESS_INTERVAL_MS);
    }

    public void stopPlay(boolean isNeedClearLastImg) {
        generation++;
        handler.removeCallbacksAndMessages(null);
        started = false;
        playing = false;
        durationMs = 0;
        positionMs = 0;
        audioMs = 0;
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setVodAudioFrameDataListener(ITXVodPlayListener.ITXVodAudioFrameDataListener listener) {
        audioListener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    /** Moves the play time to the given second (within the file); reported from the next tick. */
    public void seek(float seconds) {
        if (!started) return;
        advance();
        positionMs = Math.min(Math.max(seconds * 1000.0, 0), durationMs);
        audioMs = positionMs;
    }

    public void resume() {
        if (!started || playing) return;
        playing = true;
        lastUptimeMs = SystemClock.uptimeMillis();
        handler.postDelayed(tick, PROGRESS_INTERVAL_MS);
    }

    public void pause() {
        if (!playing) return;
        advance();
        playing = false;
        handler.removeCallbacks(tick);
    }

    /** No sound is played here, so this is only kept; audio frames are handed over either way. */
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /** A rate of 0 or less (the players' "no rate set") plays at normal speed. */
    public void setRate(float rate) {
        advance();
        this.rate = rate > 0 ? rate : 1.0f;
    }

    /** Looping: 6001 at each end and play goes on from 0; otherwise 2006 at the end. */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** The file's duration in seconds, 0 when none is loaded. */
    public float getDuration() {
        return durationMs / 1000.0f;
    }

    /** The play time in seconds. */
    public float getCurrentPlaybackTime() {
        double position = positionMs;
        if (playing) {
            position += (SystemClock.uptimeMillis() - lastUptimeMs) * rate;
        }
        return (float) (Math.min(position, durationMs) / 1000.0);
    }

    /** Seconds at which the next startVodPlay begins. */
    public void setStartTime(float seconds) {
        startTime = seconds;
    }

    public void setRequestAudioFocus(boolean requestFocus) {
        requestAudioFocus = requestFocus;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void onTick() {
        if (!playing) return;
        final int play = generation;
        advance();
        while (positionMs >= durationMs && loop) {
            sendAudio(durationMs);
            positionMs -= durationMs;
            audioMs = 0;
            send(TXVodConstants.VOD_PLAY_EVT_LOOP_ONCE_COMPLETE, new Bundle());
            // The listener may stop the play or switch looping off (its last loop).
            if (play != generation || !playing) return;
        }
        if (positionMs >= durationMs) {
            positionMs = durationMs;
            sendAudio(durationMs);
            sendProgress();
            if (play != generation) return;
            started = false;
            playing = false;
            send(TXVodConstants.VOD_PLAY_EVT_PLAY_END, new Bundle());
            return;
        }
        sendAudio(positionMs);
        sendProgress();
        if (play == generation && playing) {
            handler.postDelayed(tick, PROGRESS_INTERVAL_MS);
        }
    }

    /** Moves the play time by the time passed since the last move, scaled by the rate. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (playing) {
            positionMs += (now - lastUptimeMs) * (double) rate;
        }
        lastUptimeMs = now;
    }

    private void sendProgress() {
        Bundle param = new Bundle();
        param.putInt(TXVodConstants.EVT_PLAY_PROGRESS_MS, (int) positionMs);
        param.putInt(TXVodConstants.EVT_PLAY_DURATION_MS, (int) durationMs);
        param.putFloat(TXVodConstants.EVT_PLAY_PROGRESS, (float) (positionMs / 1000.0));
        param.putFloat(TXVodConstants.EVT_PLAY_DURATION, durationMs / 1000.0f);
        send(TXVodConstants.VOD_PLAY_EVT_PLAY_PROGRESS, param);
    }

    /** Hands over the audio from audioMs up to toMs as one frame of silence. */
    private void sendAudio(double toMs) {
        long fromSample = (long) (audioMs * sampleRate / 1000.0);
        long toSample = (long) (toMs * sampleRate / 1000.0);
        double fromMs = audioMs;
        audioMs = toMs;
        boolean enabled = config != null && config.extInfo != null
                && Boolean.TRUE.equals(config.extInfo.get("120"));
        if (!enabled || audioListener == null || !hasAudio || toSample <= fromSample) return;
        TXVodDef.TXVodAudioFrameData frame = new TXVodDef.TXVodAudioFrameData();
        frame.nbSamples = (int) (toSample - fromSample);
        frame.channels = AUDIO_CHANNELS;
        frame.sampleRate = sampleRate;
        frame.format = AudioFormat.ENCODING_PCM_16BIT;
        frame.channelLayout = AudioFormat.CHANNEL_OUT_STEREO;
        frame.size = frame.nbSamples * AUDIO_CHANNELS * 2;
        frame.data = new byte[frame.size];
        frame.ptsMs = (long) fromMs;
        audioListener.onAudioFrameData(frame);
    }

    private void postError(final int play, final int code, final String message) {
        handler.post(() -> {
            if (play != generation) return;
            Bundle param = new Bundle();
            param.putString(TXVodConstants.EVT_DESCRIPTION, message);
            param.putString(TXVodConstants.EVT_PARAM1, message);
            send(code, param);
        });
    }

    private void send(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(this, event, param);
        }
    }

    private static long number(String value) {
        if (value == null) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
