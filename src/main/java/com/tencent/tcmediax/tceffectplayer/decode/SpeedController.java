package com.tencent.tcmediax.tceffectplayer.decode;

// SKELETON: to be written by the decode task.
public class SpeedController {
    public long startTimeUs;
    public long startPtsUs;
    public boolean resyncPending;

    public void reset() {
    }
}
