package com.tencent.tcmediax.tceffectplayer.decode;

// SKELETON: to be written by the decode task.
public class AudioPlayer {
    public volatile boolean muted;
    public volatile boolean paused;
    public volatile boolean stopped;
    public volatile boolean decoding;
    public volatile boolean pendingRelease;

    public int startPlay(String path) {
        return 0;
    }

    public void setLoopCount(int loopCount) {
    }

    public void resume() {
    }

    public void release() {
    }
}
