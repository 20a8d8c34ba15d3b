package app.player.helpers;

import android.graphics.SurfaceTexture;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectAudioFrameDataListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.player.b_2;
import com.tencent.tcmediax.tceffectplayer.l.a_2;

/**
 * Every method here has an empty body, so calling any of them with any player or argument, null
 * included, changes nothing.
 */
public abstract class PlayerEventDispatcher {

    /**
     * Always returns null, whatever player is passed.
     */
    public static a_2 getRenderer(b_2 player) {
        return null;
    }

    public static void onPause(b_2 player) {
    }

    public static void onPositionChanged(b_2 player, long posMs) {
    }

    public static void onStart(b_2 player) {
    }

    public static void onStop(b_2 player) {
    }

    public static void onSurfaceUpdated(b_2 player, SurfaceTexture surfaceTexture, int width, int height) {
    }

    public static void onVideoSizeChanged(b_2 player, int width, int height) {
    }

    public static void seekToPosition(b_2 player, long posMs) {
    }

    public static void setAnimView(b_2 player, TCEffectAnimView animView) {
    }

    public static void setAudioFrameListener(b_2 player, ITCEffectAudioFrameDataListener listener) {
    }

    public static void setFetchResource(b_2 player, IFetchResource fetcher) {
    }

    public static void setResourceClickListener(b_2 player, OnResourceClickListener listener) {
    }

    public static void setVideoMode(b_2 player, TCEffectPlayerConstant.VideoMode mode) {
    }
}
