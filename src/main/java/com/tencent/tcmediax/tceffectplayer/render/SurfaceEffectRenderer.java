package com.tencent.tcmediax.tceffectplayer.render;

import android.graphics.SurfaceTexture;

// SKELETON: to be written by the render task.
public class SurfaceEffectRenderer extends AbsRender {
    public SurfaceEffectRenderer(SurfaceTexture surfaceTexture, int width, int height, SurfaceCallback callback) {
        init(surfaceTexture, width, height, callback);
    }

    @Override
    public void onRender() {
    }

    @Override
    public void onRenderInit() {
    }
}
