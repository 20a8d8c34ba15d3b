package app.player.helpers;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectAudioFrameDataListener;
import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;

/**
 * The default bodies of EffectPlayer's methods, for a player that lacks them. Every method here
 * has an empty body, so calling any of them with any player or argument, null included, changes
 * nothing.
 */
public abstract class PlayerEventDispatcher {

    /**
     * Always returns 0, whatever player is passed.
     */
    public static int getFps(EffectPlayer player) {
        return 0;
    }

    public static void onDetachedFromWindow(EffectPlayer player) {
    }

    public static void seekToProgress(EffectPlayer player, float progress) {
    }

    public static void setAudioFrameListener(EffectPlayer player, ITCEffectAudioFrameDataListener listener) {
    }

    public static void setDuration(EffectPlayer player, long timeMs) {
    }

    public static void setNativeHandle(EffectPlayer player, long handle) {
    }

    public static void setStartTime(EffectPlayer player, long timeMs) {
    }

    public static void setVolume(EffectPlayer player, float volume) {
    }
}
