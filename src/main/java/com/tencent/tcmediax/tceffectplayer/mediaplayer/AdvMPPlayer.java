/*
 * Plays one media URL at a time through a reused Android MediaPlayer and reports its life cycle to
 * a single PlayerListener. start() prepares asynchronously; onPrepared starts playback, and the
 * first rendered frame marks the player as playing. Completion either replays while loops remain
 * or stops. While progress callbacks are enabled in the config, a self-rescheduling message on a
 * main-looper handler polls position and duration. The `playing` flag is shared by the public
 * controls and the MediaPlayer callbacks, and it decides whether the next tick is scheduled.
 */
package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;
import com.tencent.tcmediax.utils.Log;

import effect.player.bridge.MainThreadTask;
import tasks.MediaTaskRunnable;

public class AdvMPPlayer {
    private static final String TAG = "TCEffect.AdvMPPlayer";

    // Message that drives the periodic progress callback
    private static final int MSG_PROGRESS = 1000;

    public int loopCount = 1;
    public int remainLoopCount = 0;
    public TCEffectConfig config;
    public boolean muted;
    public MediaPlayer mediaPlayer;
    public Surface surface;
    public PlayerListener listener;
    public boolean waitingFirstFrame = true;
    public boolean playing;
    public int videoWidth;
    public int videoHeight;
    /**
     * Bound to the main looper, so progress ticks and posted tasks run on the main thread,
     * whichever thread calls the public methods.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_PROGRESS) {
                final MediaPlayer mediaPlayer = AdvMPPlayer.this.mediaPlayer;
                if (mediaPlayer == null) {
                    return;
                }

                int currentPosition;
                int totalDuration;

                // arg1 == 1 means playback finished and arg2 carries the duration
                if (msg.arg1 == 1) {
                    currentPosition = msg.arg2;
                    totalDuration = msg.arg2;
                } else {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    totalDuration = mediaPlayer.getDuration();
                }
                // A zero position or duration skips the callback. This happens when a tick runs
                // before playback has moved, or when the player has been reset.
                if (totalDuration != 0 && currentPosition != 0) {
                    if (AdvMPPlayer.this.listener != null) {
                        AdvMPPlayer.this.listener.onPlayProgress(AdvMPPlayer.this, currentPosition, totalDuration);
                    }
                }

                // Only a playing player reschedules, so pause(), stop(), release() and errors end
                // the loop by clearing `playing`. The default gap is 200 ms when no config is set.
                if (AdvMPPlayer.this.playing) {
                    // Drops any other queued tick, so that at most one tick stays pending, even if
                    // resume() or onInfo already queued one.
                    AdvMPPlayer.this.handler.removeMessages(MSG_PROGRESS);
                    int progressCallbackIntervalMs = AdvMPPlayer.this.config != null
                        ? AdvMPPlayer.this.config.getProgressCallbackIntervalMs() : 200;
                    AdvMPPlayer.this.scheduleProgressMessage(false, progressCallbackIntervalMs);
                }
            }
            super.handleMessage(msg);
        }
    };

    public AdvMPPlayer() {
        Log.i(TAG, "AdvMP create new " + this);
    }

    /**
     * Without a config, progress callbacks are off.
     */
    public final boolean isProgressCallbackEnabled() {
        if (config != null) {
            return config.isEnableProgressCallback();
        }
        return false;
    }

    public static void dispatchStop(AdvMPPlayer player) {
        player.onStop();
    }

    public static void dispatchPause(AdvMPPlayer player) {
        player.onPause();
    }

    public static void dispatchResume(AdvMPPlayer player) {
        player.onResume();
    }

    public static void dispatchLoopStart(AdvMPPlayer player) {
        player.onLoopStart();
    }

    public static void dispatchError(AdvMPPlayer player, String errorMsg) {
        player.onErrorMessage(errorMsg);
    }

    public static void dispatchStart(AdvMPPlayer player) {
        player.onStart();
    }

    // No listener callback is issued for this state change
    private void onPause() {}

    // No listener callback is issued for this state change
    private void onResume() {}

    private void onStart() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    private void onLoopStart() {
        if (listener != null) {
            listener.onLoopStart(this);
        }
    }

    private void onStop() {
        if (listener != null) {
            listener.onStop(this);
        }
    }

    private void onVideoSizeChange(int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChange(this, width, height);
        }
    }

    private void onErrorMessage(String errorMsg) {
        if (listener != null) {
            listener.onError(this, errorMsg);
        }
    }

    /**
     * Only release() sets mediaPlayer back to null, so after the first start() this stays false
     * even when stopped.
     */
    public boolean isIdle() {
        return mediaPlayer == null;
    }

    public interface PlayerListener {
        void onPlayProgress(AdvMPPlayer player, int pos, int duration);

        void onVideoSizeChange(AdvMPPlayer player, int width, int height);

        void onError(AdvMPPlayer player, String errorMsg);

        void onLoopStart(AdvMPPlayer player);

        void onStart(AdvMPPlayer player);

        void onStop(AdvMPPlayer player);

        void onPrepared(AdvMPPlayer player);
    }

    /**
     * The count is total plays, so remainLoopCount is the number of replays after the first. For
     * example, 3 gives 2 replays, and 1 gives 0. Zero or a negative count gives Integer.MAX_VALUE
     * - 1 replays, which is in effect endless.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        remainLoopCount = loopCount <= 0 ? Integer.MAX_VALUE - 1 : loopCount - 1;
        Log.d(TAG, this + " setLoopCount loopCount:" + loopCount + ", remainLoopCount:" + remainLoopCount);
    }

    /**
     * The surface is stored as well as applied, so a later start() attaches it to a new or reset
     * player.
     */
    public void setSurface(Surface surface) {
        DebugLog.log(new StringBuilder().append(this).append(" setSurface surface:").append(surface)
            .append(",for:"), mediaPlayer, TAG);
        this.surface = surface;
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            mp.setSurface(surface);
        }
    }

    public void start(String url) {
        DebugLog.log(new StringBuilder().append(this).append(" AdvMP start:").append(url)
            .append(", lastMp:"), mediaPlayer, TAG);
        // Clears the per-playback state, so that onInfo again waits for the first frame. The first
        // size reported afterwards, for example 720x1280 against the cleared 0x0, differs and
        // fires onVideoSizeChange.
        waitingFirstFrame = true;
        videoWidth = 0;
        videoHeight = 0;

        if (isProgressCallbackEnabled()) {
            handler.removeMessages(MSG_PROGRESS);
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            DebugLog.log(new StringBuilder().append(this).append(" AdvMP start:").append(url)
                .append(", create new:"), mediaPlayer, TAG);
        } else {
            // A reused player is stopped and reset to the idle state, which setDataSource
            // requires. Its listeners are cleared as part of this, so they are set again below.
            safeStopAndReset();
            DebugLog.log(new StringBuilder().append(this).append(" AdvMP start:").append(url)
                .append(", reuse last:"), mediaPlayer, TAG);
        }

        try {
            final MediaPlayer finalMp = mediaPlayer;
            finalMp.setVolume(muted ? 0 : 1, muted ? 0 : 1);
            if (surface != null) {
                finalMp.setSurface(surface);
            }
            finalMp.setOnInfoListener(this::onInfo);
            finalMp.setOnPreparedListener(this::onPrepared);
            finalMp.setOnErrorListener(this::onError);
            // The URL is captured only so that completion can log it.
            finalMp.setOnCompletionListener(mediaPlayer1 -> this.onCompletion(url, mediaPlayer1));
            finalMp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    Log.d(TAG, AdvMPPlayer.this + " [onVideoSizeChanged] newSize:[" + width + "," + height
                        + "], last:[" + videoWidth + "," + videoHeight + "]");
                    // Repeated reports of the same size are filtered out, so the listener hears
                    // only real changes.
                    if (AdvMPPlayer.this.videoWidth != width || AdvMPPlayer.this.videoHeight != height) {
                        AdvMPPlayer.this.videoWidth = width;
                        AdvMPPlayer.this.videoHeight = height;
                        AdvMPPlayer.this.onVideoSizeChange(width, height);
                    }
                }
            });

            Log.d(TAG, this + " start url:" + url + ", for " + finalMp);
            finalMp.setDataSource(url);
            // Preparation is asynchronous, so playback begins later in onPrepared and not here.
            finalMp.prepareAsync();
            Log.d(TAG, this + " start finish url:" + url + ", for " + finalMp);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in setup is reported through the posted error task, not thrown to the
            // caller.
            postError("start error :" + e);
            Log.d(TAG, this + " start finish error:" + Log.getStackTraceString(e) + ",url:" + url + ", for " + mediaPlayer);
        }
    }

    private void onCompletion(String url, MediaPlayer mp) {
        Log.d(TAG, DebugLog.prefix(this, " [setOnCompletionListener] loopCount:").append(loopCount)
            .append(", remainLoopCount:").append(remainLoopCount).append(", for ").append(mp).toString());

        // A finished player restarts from the beginning on start(). Each replay uses up one
        // remaining loop. For example, with loopCount 2 the first completion replays and the
        // second one stops.
        if (remainLoopCount > 0) {
            remainLoopCount--;
            try {
                handler.post(new MediaTaskRunnable(this, 1));

                Log.d(TAG, this + " [setOnCompletionListener] re start for " + mp);
                mediaPlayer.start();
                Log.d(TAG, this + " [setOnCompletionListener] reset finish with url:" + url + ", for " + mp);
            } catch (Exception e) {
                e.printStackTrace();
                postError("OnCompletion Error:" + e);
                Log.d(TAG, this + " [setOnCompletionListener] failed with " + Log.getStackTraceString(e));
            }
        } else {
            // The final tick carries the duration in arg2 and runs after stop() has reset the
            // player. It therefore reports position equal to duration, for example 5000 of 5000,
            // without querying the reset player.
            scheduleProgressMessage(true, 0);

            stop();
        }
    }

    /**
     * With isStop and a live player, arg1 and arg2 mark a final tick. Otherwise, and also when the
     * player is null, the tick reads the live position.
     */
    public final void scheduleProgressMessage(boolean isStop, int delayMillis) {
        if (!isProgressCallbackEnabled()) {
            return;
        }

        final Message msg = new Message();
        msg.what = MSG_PROGRESS;
        if (isStop) {
            final MediaPlayer mediaPlayer1 = mediaPlayer;
            if (mediaPlayer1 != null) {
                final int dur = mediaPlayer1.getDuration();
                msg.arg1 = 1;
                msg.arg2 = dur;
            }
        }
        handler.removeMessages(MSG_PROGRESS);
        handler.sendMessageDelayed(msg, delayMillis);
    }

    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, this + " [onInfo] what:" + what + ",extra:" + extra + " for " + mp);
        // Only the first rendering start after each start() counts. It sets `playing`, which the
        // progress loop needs in order to keep going.
        if (waitingFirstFrame && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            playing = true;
            waitingFirstFrame = false;

            if (isProgressCallbackEnabled()) {
                handler.sendEmptyMessage(MSG_PROGRESS);
            }

            handler.post(new MediaTaskRunnable(this, 0));
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING && extra == MediaPlayer.MEDIA_ERROR_SYSTEM) {
            // Cleared first, so the progress tick does not query the reset player.
            playing = false;
            safeStopAndReset();
            postError("[onInfo] what:" + what + ",extra:" + extra);
        }
        // Returning false leaves the info event marked as unhandled.
        return false;
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        playing = false;
        Log.d(TAG, this + " [onError] what:" + what + ",extra:" + extra + " for " + mp);
        postError("what:" + what + ",extra:" + extra);
        // Returning true marks the error handled, so MediaPlayer does not follow it with a
        // completion callback.
        return true;
    }

    private void onPrepared(MediaPlayer mp) {
        Log.d(TAG, this + " [onPrepared] for mp:" + mp);
        try {
            if (listener != null) {
                // The listener is told before playback starts.
                listener.onPrepared(this);
            }
            if (mp != null) {
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, this + " [onPrepared] start failed:" + Log.getStackTraceString(e));
        }
    }

    public final void postError(String errorMsg) {
        handler.post(new MainThreadTask(5, this, errorMsg));
    }

    public void resume() {
        DebugLog.log(DebugLog.prefix(this, " resume mediaPlayer:"), mediaPlayer, TAG);
        // The flag is set even when no player exists.
        playing = true;

        if (mediaPlayer == null) {
            return;
        }

        DebugLog.log(DebugLog.prefix(this, " safeResume mediaPlayer:"), mediaPlayer, TAG);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();

                // Starts the progress loop again, since pause() removed the pending tick.
                if (isProgressCallbackEnabled()) {
                    handler.sendEmptyMessage(MSG_PROGRESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, this + " safeResume " + Log.getStackTraceString(e));
            }
        }

        handler.post(new MediaTaskRunnable(this, 2));
    }

    public void pause() {
        DebugLog.log(DebugLog.prefix(this, " pause mediaPlayer:"), mediaPlayer, TAG);
        playing = false;

        if (mediaPlayer == null) {
            return;
        }

        DebugLog.log(DebugLog.prefix(this, " safePause mediaPlayer:"), mediaPlayer, TAG);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, this + " safePause " + Log.getStackTraceString(e));
            }
        }

        // Drops the pending tick, since `playing` is already false.
        if (isProgressCallbackEnabled()) {
            handler.removeMessages(MSG_PROGRESS);
        }

        handler.post(new MediaTaskRunnable(this, 4));
    }

    public void stop() {
        DebugLog.log(DebugLog.prefix(this, " stop mediaPlayer:"), mediaPlayer, TAG);
        playing = false;

        if (mediaPlayer == null) {
            return;
        }

        // The player is kept but reset, so isIdle() stays false and the next start() reuses it.
        safeStopAndReset();
        handler.post(new MediaTaskRunnable(this, 3));
    }

    /**
     * Frees the MediaPlayer; a later start() creates a new one.
     */
    public void release() {
        DebugLog.log(DebugLog.prefix(this, " release mediaPlayer:"), mediaPlayer, TAG);
        playing = false;
        // Clears every pending tick and posted task, so no callback reaches the listener after
        // release.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer == null) {
            return;
        }
        safeStopAndReset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Detaches all five MediaPlayer callbacks, so the outgoing playback can no longer call into
     * this object.
     */
    public final void clearListeners() {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return;
        }

        try {
            mp.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, this + " clearListeners " + Log.getStackTraceString(e) + " for :" + mediaPlayer);
        }
    }

    /**
     * Exceptions from stop or reset are logged and not rethrown, so callers go on with their own
     * state changes.
     */
    public final void safeStopAndReset() {
        DebugLog.log(DebugLog.prefix(this, " safeStopAndReset mediaPlayer:"), mediaPlayer, TAG);

        if (mediaPlayer == null) {
            return;
        }

        try {
            clearListeners();
            mediaPlayer.stop();
            mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, this + " safeStopAndReset " + Log.getStackTraceString(e) + " for :" + mediaPlayer);
        } finally {
            DebugLog.log(DebugLog.prefix(this, " safeStopAndReset finish for:"), mediaPlayer, TAG);
        }
    }

    @Override
    public String toString() {
        // The identity hash in hex tells instances apart in the log lines.
        return StringBuilderUtil.newStringBuilder("AdvMP{").append(Integer.toHexString(hashCode())).append("}")
            .toString();
    }
}
