package com.tencent.libtcpag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the composition library's view (a library that can't be had here). It plays a
 * {@link PAGFile} on a timer and tells its listeners; it draws nothing (the renderer is what can't
 * be had).
 *
 * Time runs on a main-looper Handler: while playing, a frame tick every {@value #FRAME_MS} ms of
 * looper time moves the play time on by the time that passed, so Robolectric's looper control
 * drives it. Call it on the main thread; listeners are called there.
 *
 * Playback: {@link #play()} starts a run from the current progress (from 0 after a run ended) and
 * calls onAnimationStart, or resumes after {@link #pause()} without it. Each tick calls
 * onAnimationUpdate. At the end of the composition, the next repeat (onAnimationRepeat, play time
 * from 0) follows while repeats remain, otherwise progress stays at 1 and onAnimationEnd is called.
 * {@link #stop()} ends a run that was started (playing or paused) with onAnimationCancel and sets
 * the progress back to 0. Repeat count: the times the composition plays in a run, 0 or less for
 * endless; 1 by default. Scale mode (how the composition fits the view): 0 none, 1 stretch,
 * 2 letterbox (fit, the default), 3 zoom (cover).
 */
public class PAGView extends TextureView {

    /** Interval of the frame ticks, in milliseconds of looper time. */
    public static final long FRAME_MS = 16;

    /** Told of a run's start, end, cancel, repeats and frames. */
    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        void onAnimationUpdate(PAGView view);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PAGViewListener> listeners = new ArrayList<>();
    private final Runnable tick = this::onTick;

    private PAGFile composition;
    private int repeatCount = 1;
    private int scaleMode = 2;
    /** Play time within the current repeat, microseconds. */
    private long playTimeUs;
    /** Repeats finished in the current run. */
    private int repeatsDone;
    private boolean playing;
    /** A run was started and has not ended or been cancelled. */
    private boolean started;
    private long lastTickMs;

    public PAGView(Context context) {
        super(context);
    }

    /** Sets the composition to play (null for none), at progress 0. */
    public void setComposition(PAGFile file) {
        composition = file;
        playTimeUs = 0;
        repeatsDone = 0;
        flush();
    }

    public PAGFile getComposition() {
        return composition;
    }

    /** Times the composition plays in a run; 0 or less plays without end. */
    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    /** Starts a run, or resumes a paused one. Does nothing without a composition or when playing. */
    public void play() {
        if (composition == null || playing) {
            return;
        }
        playing = true;
        lastTickMs = SystemClock.uptimeMillis();
        if (!started) {
            started = true;
            repeatsDone = 0;
            if (getProgress() >= 1) {
                playTimeUs = 0;
            }
            notifyListeners(0);
        }
        if (playing) {
            scheduleTick();
        }
    }

    /** Stops the ticks and keeps the progress; {@link #play()} resumes. */
    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    /** Stops play, cancels a started run (onAnimationCancel) and sets the progress back to 0. */
    public void stop() {
        pause();
        playTimeUs = 0;
        repeatsDone = 0;
        if (started) {
            started = false;
            notifyListeners(2);
        }
        flush();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Moves to a progress between 0 and 1 (clamped) of the composition's duration. */
    public void setProgress(double progress) {
        playTimeUs = (long) (Math.max(0, Math.min(1, progress)) * duration());
        flush();
    }

    /** The play time within the current repeat as a part of the duration, 0 to 1. */
    public double getProgress() {
        long d = duration();
        return d <= 0 ? 0 : Math.min(1, (double) playTimeUs / d);
    }

    /** The composition's duration in microseconds; 0 without one. */
    public long duration() {
        return composition == null ? 0 : composition.duration();
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
        flush();
    }

    public int scaleMode() {
        return scaleMode;
    }

    /** Redraws the current frame, e.g. after images or texts of the composition were replaced. */
    public void flush() {
        invalidate();
    }

    public void addListener(PAGViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PAGViewListener listener) {
        listeners.remove(listener);
    }

    private void onTick() {
        if (!playing) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        playTimeUs += (now - lastTickMs) * 1000L;
        lastTickMs = now;
        long d = duration();
        while (playTimeUs >= d) {
            repeatsDone++;
            if (d <= 0 || (repeatCount > 0 && repeatsDone >= repeatCount)) {
                playTimeUs = Math.max(d, 0);
                playing = false;
                started = false;
                flush();
                notifyListeners(4);
                notifyListeners(1);
                return;
            }
            playTimeUs -= d;
            notifyListeners(3);
        }
        flush();
        notifyListeners(4);
        if (playing) {
            scheduleTick();
        }
    }

    private void scheduleTick() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, FRAME_MS);
    }

    /** 0 start, 1 end, 2 cancel, 3 repeat, 4 update. */
    private void notifyListeners(int event) {
        for (PAGViewListener l : new ArrayList<>(listeners)) {
            switch (event) {
                case 0 -> l.onAnimationStart(this);
                case 1 -> l.onAnimationEnd(this);
                case 2 -> l.onAnimationCancel(this);
                case 3 -> l.onAnimationRepeat(this);
                default -> l.onAnimationUpdate(this);
            }
        }
    }
}
