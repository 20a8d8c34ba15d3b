/*
 * Defines what every effect player offers: configuration, surface binding, playback control,
 * audio, rendering and plugin hooks. Several methods carry default bodies that pass this player
 * and the argument on to PlayerEventDispatcher, so an implementation overrides them only when it
 * needs different behaviour. The nested PlayerFactory turns a config and play URL into a concrete
 * player. It first resolves an AUTO animation type from the URL, then chooses the class by
 * animation type and codec type.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectAudioFrameDataListener;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.vodreflect.VodPlayerReflect;
import com.tencent.tcmediax.utils.Log;

import app.player.helpers.PlayerEventDispatcher;

public interface EffectPlayer {

    void setVideoMode(TCEffectPlayerConstant.VideoMode mode);

    void setConfig(TCEffectConfig config);

    void setSurface(SurfaceTexture surfaceTexture, int width, int height);

    void setAnimView(TCEffectAnimView view);

    TCEffectAnimView getAnimView();

    void onSurfaceSizeChanged(int width, int height);

    void seekTo(long timeMs);

    /** Seeks to a fraction (0..1) of the animation's duration. */
    default void seekToProgress(float progress) {
        PlayerEventDispatcher.seekToProgress(this, progress);
    }

    void pause();

    void requestUpdateResource();

    /**
     * Like the other default methods here, this hands the player and argument to
     * PlayerEventDispatcher, since an interface cannot keep per-instance state of its own.
     */
    default void setAudioFrameListener(ITCEffectAudioFrameDataListener listener) {
        PlayerEventDispatcher.setAudioFrameListener(this, listener);
    }

    void setRenderMode(int mode);

    void onSurfaceTextureDestroyed();

    /** How long one play of the animation should last; see PlayerImpl. */
    default void setDuration(long timeMs) {
        PlayerEventDispatcher.setDuration(this, timeMs);
    }

    void setPlayListener(ITCEffectPlayListener listener);

    boolean isPlaying();

    void stopPlay(boolean clearLastFrame);

    void setRenderRotation(int rotation);

    default void setVolume(float volume) {
        PlayerEventDispatcher.setVolume(this, volume);
    }

    /** Where the next play starts, in milliseconds. */
    default void setStartTime(long timeMs) {
        PlayerEventDispatcher.setStartTime(this, timeMs);
    }

    void setMute(boolean mute);

    void setLoopCount(int count);

    void resume();

    PluginManager getPluginManager();

    default void onDetachedFromWindow() {
        PlayerEventDispatcher.onDetachedFromWindow(this);
    }

    /** Starts play of the file; returns 0 or a negative error code. */
    int startPlay(String url);

    TCEffectConfig.AnimType getAnimType();

    void setMixFetchResourceHandler(IFetchResource handler);

    void setMixOnResourceClickListener(OnResourceClickListener listener);

    void setRate(float rate);

    default void setNativeHandle(long handle) {
        PlayerEventDispatcher.setNativeHandle(this, handle);
    }

    default int getFps() {
        // Returns whatever the dispatcher reports for this player unless an implementation
        // overrides it.
        return PlayerEventDispatcher.getFps(this);
    }

    public static class PlayerFactory {
        /**
         * Only builds the player and does not start it. The config must be non-null because its
         * animation type is read first, and currentUrl is used only for AUTO detection and the log
         * line.
         */
        public static EffectPlayer create(Context context, String currentUrl, TCEffectConfig config) {
            EffectPlayer effectPlayer;
            StringBuilder sb;
            TCEffectConfig.AnimType animType = config.getAnimType();
            if (config.getAnimType() == TCEffectConfig.AnimType.AUTO) {
                // Detection runs only for AUTO. An explicit TCMP4 config skips detectAnimType and
                // goes straight to MixPlayerHost.
                animType = BitmapDescriber.detectAnimType(currentUrl);
            }
            Log.d("TCEffectPlayer", "ITCEffectPlayer create final animType:" + animType + ", config:" + BitmapDescriber.describe(config) + ", playUrl:" + currentUrl);
            // equals is called on the constant, so a null type coming back from detection falls
            // into the else branch instead of throwing.
            if (TCEffectConfig.AnimType.TCMP4.equals(animType)) {
                effectPlayer = new MixPlayerHost(context);
                Log.d("TCEffectPlayer", "ITCEffectPlayer create new [TEPGPlayer] Instance :" + effectPlayer);
            } else {
                // For any non-TCMP4 type, the codec type alone picks the class: TX_LITEAV_SDK
                // gives VodPlayerImpl, TC_MCODEC gives McVodPlayerImpl, and anything else, null
                // included, gives CompositePlayer.
                TCEffectConfig.CodecType codecType = config.getCodecType();
                if (codecType == TCEffectConfig.CodecType.TX_LITEAV_SDK) {
                    // The availability check only writes an error log, and VodPlayerImpl is
                    // created either way.
                    if (!VodPlayerReflect.isAvailable()) {
                        Log.e("TCEffectPlayer", "ITCEffectAlphaPlayer create new [VodPlayer] but NO LiteAVSDK in Runtime!");
                    }
                    effectPlayer = new VodPlayerImpl(context);
                    sb = new StringBuilder("ITCEffectAlphaPlayer create new [VodPlayer] Instance: ");
                } else {
                    if (codecType == TCEffectConfig.CodecType.TC_MCODEC) {
                        effectPlayer = new McVodPlayerImpl(context);
                        sb = new StringBuilder("ITCEffectAlphaPlayer create new [CodecVODPlayer] Instance: ");
                    } else {
                        effectPlayer = new CompositePlayer(context);
                        sb = new StringBuilder("ITCEffectAlphaPlayer create new [MP-MC-VOD] Instance: ");
                    }
                }
                // sb holds the prefix chosen by the branch, so this one log call covers all three
                // non-mix cases.
                Log.d("TCEffectPlayer", sb.append(effectPlayer).toString());
            }
            return effectPlayer;
        }
    }
}
