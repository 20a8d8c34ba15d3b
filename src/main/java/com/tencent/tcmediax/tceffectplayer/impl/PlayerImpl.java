/*
 * The constructor copies each value the record holds onto the wrapped player, making this object
 * the player's listener on the way; later calls reach the player unchanged except for the rate,
 * duration, listener and play calls. setDuration and setRate share the duration field, so
 * whichever was called last decides the speed. startPlay forgets the animation's duration, and
 * onPlayEvent learns it again from the next anim-info event before the app's listener hears of it.
 */
package com.tencent.tcmediax.tceffectplayer.impl;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Parcelable;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectAudioFrameDataListener;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.PlayerRecord;
import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;
import com.tencent.tcmediax.utils.Log;

/**
 * Wraps the player that PlayerFactory made: applies what the record kept, then forwards every
 * call. It is the player's listener, and passes each event on to the app's listener. A duration
 * becomes the rate that makes one play last that long, once the animation's own duration is known
 * (event 200004).
 */
public class PlayerImpl implements EffectPlayer, ITCEffectPlayListener {
    private static final String TAG = "TCEffect.PlayerImpl";

    /**
     * The wrapped player; every EffectPlayer call of this class ends on it.
     */
    public final EffectPlayer player;
    public String url;
    /**
     * The app's listener. This class only ever gives the wrapped player itself as listener, so
     * every event passes through onPlayEvent before reaching this one.
     */
    private ITCEffectPlayListener playListener;
    /** The duration asked for, in ms; 0 or less: none. */
    private long duration;
    /** The animation's own duration from event 200004, in ms; 0 while unknown. */
    private long animDuration;

    public PlayerImpl(EffectPlayer player, PlayerRecord record, String url) {
        this.player = player;
        this.url = url;
        player.setAnimView(record.animView);
        if (record.videoMode != null) {
            player.setVideoMode(record.videoMode.value);
        }
        player.setConfig(record.getConfig());
        // Called even when the record holds no listener, since it also makes this object the
        // player's listener, which the duration handling needs.
        setPlayListener(record.playListener == null ? null : record.playListener.value);
        if (record.audioFrameListener != null) {
            player.setAudioFrameListener(record.audioFrameListener.value);
        }
        if (record.fetchResourceHandler != null) {
            player.setMixFetchResourceHandler(record.fetchResourceHandler.value);
        }
        if (record.resourceClickListener != null) {
            player.setMixOnResourceClickListener(record.resourceClickListener.value);
        }
        if (record.mute != null) {
            player.setMute(record.mute.value);
        }
        if (record.loopCount != null) {
            player.setLoopCount(record.loopCount.value);
        }
        if (record.renderMode != null) {
            player.setRenderMode(record.renderMode.value);
        }
        if (record.renderRotation != null) {
            player.setRenderRotation(record.renderRotation.value);
        }
        if (record.startTime != null) {
            player.setStartTime(record.startTime.value);
        }
        // Rate before duration: setRate clears duration, so when the record holds both, the
        // duration is the one kept. Until event 200004 arrives, the plain rate is what plays.
        if (record.rate != null) {
            setRate(record.rate.value);
        }
        if (record.duration != null) {
            setDuration(record.duration.value);
        }
        Log.i(TAG, this + " created with " + url);
    }

    @Override
    public void onPlayEvent(EffectPlayer source, int event, Bundle param) {
        // Only the anim-info event updates the duration, and only when its EVT_PARAM1 is a
        // TCEffectAnimInfo. The rate is set before the app's listener is called.
        if (event == 200004 && param != null) {
            Parcelable info = param.getParcelable("EVT_PARAM1");
            if (info instanceof TCEffectAnimInfo) {
                animDuration = ((TCEffectAnimInfo) info).duration;
                applyDuration();
            }
        }
        // Read once into a local so the null check and the call use the same listener, even if
        // setPlayListener runs on another thread in between.
        ITCEffectPlayListener listener = playListener;
        if (listener != null) {
            listener.onPlayEvent(source, event, param);
        }
    }

    private void applyDuration() {
        // Nothing happens until both durations are known, so setDuration(0) or a negative value
        // leaves the current rate as it is.
        if (duration > 0 && animDuration > 0) {
            // Cast before dividing, since long division would give 0 for a shorter animation. An
            // animation of 2000 ms asked to last 4000 ms gives rate 0.5; asked to last 1000 ms, it
            // gives 2.0.
            float rate = (float) animDuration / duration;
            Log.i(TAG, this + " duration " + duration + "ms of " + animDuration + "ms gives rate " + rate);
            player.setRate(rate);
        }
    }

    @Override
    public void setDuration(long timeMs) {
        // If the animation's duration is not known yet, the rate is applied later by onPlayEvent.
        duration = timeMs;
        applyDuration();
    }

    @Override
    public void setRate(float rate) {
        // Clearing the asked duration keeps a later event 200004 from replacing this explicit
        // rate.
        duration = 0;
        player.setRate(rate);
    }

    @Override
    public int startPlay(String url) {
        this.url = url;
        // Forgotten so the previous animation's duration is not used for the new url; a duration
        // set before this play waits for the new event 200004.
        animDuration = 0;
        // A stop drops the player's listener, so it is given again before each play.
        player.setPlayListener(this);
        return player.startPlay(url);
    }

    @Override
    public void setPlayListener(ITCEffectPlayListener listener) {
        playListener = listener;
        // Re-registers this object, so replacing or clearing the app's listener never cuts the
        // wrapped player off from onPlayEvent.
        player.setPlayListener(this);
    }

    @Override
    public void setVideoMode(TCEffectPlayerConstant.VideoMode mode) {
        player.setVideoMode(mode);
    }

    @Override
    public void setConfig(TCEffectConfig config) {
        player.setConfig(config);
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        player.setSurface(surfaceTexture, width, height);
    }

    @Override
    public void setAnimView(TCEffectAnimView view) {
        player.setAnimView(view);
    }

    @Override
    public TCEffectAnimView getAnimView() {
        return player.getAnimView();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        player.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void seekTo(long timeMs) {
        player.seekTo(timeMs);
    }

    @Override
    public void seekToProgress(float progress) {
        player.seekToProgress(progress);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void requestUpdateResource() {
        player.requestUpdateResource();
    }

    @Override
    public void setAudioFrameListener(ITCEffectAudioFrameDataListener listener) {
        player.setAudioFrameListener(listener);
    }

    @Override
    public void setRenderMode(int mode) {
        player.setRenderMode(mode);
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        player.onSurfaceTextureDestroyed();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void stopPlay(boolean clearLastFrame) {
        player.stopPlay(clearLastFrame);
    }

    @Override
    public void setRenderRotation(int rotation) {
        player.setRenderRotation(rotation);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void setStartTime(long timeMs) {
        player.setStartTime(timeMs);
    }

    @Override
    public void setMute(boolean mute) {
        player.setMute(mute);
    }

    @Override
    public void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public PluginManager getPluginManager() {
        return player.getPluginManager();
    }

    @Override
    public void onDetachedFromWindow() {
        player.onDetachedFromWindow();
    }

    @Override
    public TCEffectConfig.AnimType getAnimType() {
        return player.getAnimType();
    }

    @Override
    public void setMixFetchResourceHandler(IFetchResource handler) {
        player.setMixFetchResourceHandler(handler);
    }

    @Override
    public void setMixOnResourceClickListener(OnResourceClickListener listener) {
        player.setMixOnResourceClickListener(listener);
    }

    @Override
    public void setNativeHandle(long handle) {
        player.setNativeHandle(handle);
    }

    @Override
    public int getFps() {
        return player.getFps();
    }

    @Override
    public String toString() {
        // Identifies the wrapped player in the log lines of this class.
        return "PlayerImpl[" + player + "]";
    }
}
