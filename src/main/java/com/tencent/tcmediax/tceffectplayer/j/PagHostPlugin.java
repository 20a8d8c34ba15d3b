package com.tencent.tcmediax.tceffectplayer.j;

import android.view.MotionEvent;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.k.EffectConfig;
import com.tencent.tcmediax.tceffectplayer.player.PlayerHandle;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;

import java.util.HashMap;
import java.util.Map;

// SKELETON: to be written by the mix task.
public class PagHostPlugin implements IAlphaAnimPlugin {
    public final PlayerHandle host;
    public final SrcConfig srcConfig = new SrcConfig();

    public PagHostPlugin(PlayerHandle host) {
        this.host = host;
    }

    public SrcConfig getSrcConfig() {
        return srcConfig;
    }

    public static class SrcConfig {
        public final Map<String, MixSource> srcMap = new HashMap<>();
    }

    @Override
    public int onConfigCreate(EffectConfig config) {
        return 0;
    }

    @Override
    public void onRenderCreate() {
    }

    @Override
    public void onRendering(int frameIndex) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void requestReloadResource() {
    }

    @Override
    public boolean requestUpdateResource() {
        return false;
    }

    @Override
    public TCEffectAnimInfo.MixInfo getMixInfo() {
        return null;
    }

    @Override
    public void setMixFetchResourceHandler(IFetchResource handler) {
    }

    @Override
    public IFetchResource getMixFetchResourceHandler() {
        return null;
    }

    @Override
    public void setMixOnResourceClickListener(OnResourceClickListener listener) {
    }

    @Override
    public boolean onDispatchTouchEvent(MotionEvent event) {
        return false;
    }
}
