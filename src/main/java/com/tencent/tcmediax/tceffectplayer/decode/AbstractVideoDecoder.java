/*
 * Holds the state that a video decoder shares with the threads that drive it: the worker thread
 * and handler, the output surface and size, the listener, the pacing helper, and the volatile
 * stop, pause and seek fields that other threads set and the decode thread reads.
 */
package com.tencent.tcmediax.tceffectplayer.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tencent.tcmediax.utils.Log;

/**
 * 视频解码器抽象基类
 */
public abstract class AbstractVideoDecoder {

    public Handler handler;
    public HandlerThread thread;
    public Surface surface;
    public int width;
    public int height;
    public DecodeListener listener;
    public final SpeedController speedControl = new SpeedController();

    public volatile boolean stopped = false;

    public volatile boolean paused = false;

    /**
     * A value of -1 means no seek is waiting; any value of zero or more is a target in
     * microseconds.
     */
    public volatile long pendingSeekUs = -1;

    public volatile long seekTimeUs = -1;

    public boolean decoding = false;

    public int frameCount;

    public int playLoopCount = 1;

    /** 最长轨道时长，向上取整为毫秒 */
    public long durationMs = 0;

    public abstract int startDecode(String path);

    public void setLoopCount(int loopCount) {
        // Zero or a negative count means looping with no practical limit. The decoder then
        // subtracts one per end of stream from MAX_VALUE - 1.
        this.playLoopCount = loopCount <= 0 ? Integer.MAX_VALUE - 1 : loopCount;
        Log.d("TCEffect.MC.Dec", "setLoopCount loopCount:" + loopCount + ", playLoopCount:" + playLoopCount);
    }

    public abstract void stop();

    public abstract void resume();

    public void notifyError(int errorCode, String message) {
        if (listener != null) {
            listener.onError(errorCode, message);
        }
    }
}
