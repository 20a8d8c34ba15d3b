package com.tencent.tcmediax.tceffectplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.k.MixConfig;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;

// SKELETON: to be written by the TCMP4 task.
public class MixPlayerHost implements EffectPlayer {
    public MixConfig mixConfig;
    public final PluginManager pluginManager = new PluginManager(this);
    public TCEffectAnimView animView;

    public MixPlayerHost(Context context) {
    }

    @Override public void setVideoMode(TCEffectPlayerConstant.VideoMode mode) { }
    @Override public void setConfig(TCEffectConfig config) { }
    @Override public void setSurface(SurfaceTexture surfaceTexture, int width, int height) { }
    @Override public void setAnimView(TCEffectAnimView view) { animView = view; }
    @Override public TCEffectAnimView getAnimView() { return animView; }
    @Override public void onSurfaceSizeChanged(int width, int height) { }
    @Override public void seekTo(long timeMs) { }
    @Override public void pause() { }
    @Override public void requestUpdateResource() { }
    @Override public void setRenderMode(int mode) { }
    @Override public void onSurfaceTextureDestroyed() { }
    @Override public void setPlayListener(ITCEffectPlayListener listener) { }
    @Override public boolean isPlaying() { return false; }
    @Override public void stopPlay(boolean clearLastFrame) { }
    @Override public void setRenderRotation(int rotation) { }
    @Override public void setMute(boolean mute) { }
    @Override public void setLoopCount(int count) { }
    @Override public void resume() { }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public int startPlay(String url) { return 0; }
    @Override public TCEffectConfig.AnimType getAnimType() { return TCEffectConfig.AnimType.TCMP4; }
    @Override public void setMixFetchResourceHandler(IFetchResource handler) { }
    @Override public void setMixOnResourceClickListener(OnResourceClickListener listener) { }
    @Override public void setRate(float rate) { }
}
