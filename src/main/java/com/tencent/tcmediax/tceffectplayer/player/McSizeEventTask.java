package com.tencent.tcmediax.tceffectplayer.player;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;

/**
 * Forwards a size change to the player's listener as event 200003 with the given bundle, on the
 * main thread.
 */
public class McSizeEventTask implements Runnable {
    public final McVodListener mcListener;
    public final Bundle bundle;

    public McSizeEventTask(McVodListener mcListener, Bundle bundle) {
        this.mcListener = mcListener;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        McVodPlayerImpl player = mcListener.player;
        // The listener may have been cleared since the post.
        ITCEffectPlayListener listener = player.playListener;
        if (listener != null) {
            listener.onPlayEvent(player, 200003, bundle);
        }
    }
}
