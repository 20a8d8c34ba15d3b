package com.tencent.tcmediax.tceffectplayer.decode;

/**
 * 播放速度控制：把帧时间戳对齐到系统时钟的锚点
 * <p>
 * HardwareVideoDecoder.decodeLoop reads and moves the anchors: startTimeUs is the wall-clock time
 * (System.nanoTime() / 1000) at which the frame with timestamp startPtsUs is due. 0 in startTimeUs
 * means no anchor: the next paced frame sets both. resyncPending asks the next frame to be placed
 * one frame interval after the current anchor.
 */
public class SpeedController {
    public long startTimeUs;
    public long startPtsUs;
    public boolean resyncPending;

    /**
     * Drops the anchors (after a seek, a pause, a loop restart or a release), so the next frame
     * anchors anew instead of being timed against the old ones.
     */
    public void reset() {
        startTimeUs = 0L;
        startPtsUs = 0L;
        resyncPending = false;
    }
}
