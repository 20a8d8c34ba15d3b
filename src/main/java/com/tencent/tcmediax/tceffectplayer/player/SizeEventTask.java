package com.tencent.tcmediax.tceffectplayer.player;

import android.os.Bundle;

/**
 * Forwards a size change to the player's listener as event 200003 with the given bundle.
 */
public class SizeEventTask implements Runnable {
    public final CompositePlayer.VodPlayerListener listener;
    public final Bundle bundle;
    
    public SizeEventTask(CompositePlayer.VodPlayerListener listener, Bundle bundle) {
        this.listener = listener;
        this.bundle = bundle;
    }
    
    @Override
    public void run() {
        CompositePlayer compositePlayer = listener.player;
        // playListener is not null-checked here, so it must be set when this runs.
        compositePlayer.playListener.onPlayEvent(compositePlayer, 200003, bundle);
    }
}
