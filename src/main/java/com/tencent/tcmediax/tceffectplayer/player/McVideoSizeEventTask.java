package com.tencent.tcmediax.tceffectplayer.player;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;

/**
 * 在主线程回调 VIDEO_MODE_NONE 下的视频尺寸
 */
public class McVideoSizeEventTask implements Runnable {
    public final McVodListener mcListener;
    public final Bundle bundle;

    public McVideoSizeEventTask(McVodListener mcListener, Bundle bundle) {
        this.mcListener = mcListener;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        McVodPlayerImpl player = mcListener.player;
        // Reports the raw decoder width and height unchanged, since this mode has no config.
        // The listener may have been cleared since the post.
        ITCEffectPlayListener listener = player.playListener;
        if (listener != null) {
            listener.onPlayEvent(player, 200003, bundle);
        }
    }
}
