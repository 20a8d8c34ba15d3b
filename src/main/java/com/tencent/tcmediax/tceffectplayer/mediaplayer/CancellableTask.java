package com.tencent.tcmediax.tceffectplayer.mediaplayer;

/** A start task posted to a player's handler; a newer start cancels it before it runs. */
public abstract class CancellableTask implements Runnable {
    public volatile boolean cancelled;
}
