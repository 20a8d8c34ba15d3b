/*
 * Delivers event 200003 with its Bundle to the play listener of the CompositePlayer that the given
 * VodPlayerListener belongs to. The listener is read when the task runs, not when it is created.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;

public class SizeEventTask implements Runnable {
    public final CompositePlayer.VodPlayerListener listener;
    public final Bundle bundle;
    
    public SizeEventTask(CompositePlayer.VodPlayerListener listener, Bundle bundle) {
        this.listener = listener;
        this.bundle = bundle;
    }
    
    @Override
    public void run() {
        // The player is reached through the VodPlayerListener passed in at construction.
        CompositePlayer compositePlayer = listener.player;
        // The listener may have been cleared since the post.
        ITCEffectPlayListener playListener = compositePlayer.playListener;
        if (playListener != null) {
            playListener.onPlayEvent(compositePlayer, 200003, bundle);
        }
    }
}
