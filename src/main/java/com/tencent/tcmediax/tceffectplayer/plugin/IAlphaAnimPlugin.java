package com.tencent.tcmediax.tceffectplayer.plugin;

import android.view.MotionEvent;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.k.EffectConfig;

/** A plugin of a player: takes part in config, rendering, resources and touches. */
public interface IAlphaAnimPlugin {
    /** Returns OK, or an error code that stops the play. */
    int onConfigCreate(EffectConfig config);

    /** On the render thread, once the renderer was created for a config. */
    void onRenderCreate();

    /** On the render thread, after each frame was drawn. */
    void onRendering(int frameIndex);

    void onDestroy();

    void onRelease();

    /** Applies the resources fetched last. */
    void requestReloadResource();

    /** Fetches the resources again; true when it did. */
    boolean requestUpdateResource();

    TCEffectAnimInfo.MixInfo getMixInfo();

    void setMixFetchResourceHandler(IFetchResource handler);

    IFetchResource getMixFetchResourceHandler();

    void setMixOnResourceClickListener(OnResourceClickListener listener);

    /** True when the plugin consumed the touch. */
    boolean onDispatchTouchEvent(MotionEvent event);
}
