package com.tencent.tcmediax.tceffectplayer.player;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;

/**
 * 在主线程回调更新后的配置尺寸
 */
public class McConfigSizeEventTask implements Runnable {
    public final McVodListener mcListener;
    public final Bundle bundle;

    public McConfigSizeEventTask(McVodListener mcListener, Bundle bundle) {
        this.mcListener = mcListener;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        McVodPlayerImpl player = mcListener.player;
        // Reports the width and height of the updated config, not the raw decoder size.
        // The listener may have been cleared since the post.
        ITCEffectPlayListener listener = player.playListener;
        if (listener != null) {
            listener.onPlayEvent(player, 200003, bundle);
        }
    }
}
