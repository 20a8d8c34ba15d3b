package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;

// SKELETON: to be written by the render task.
public class TCEffectTextureView extends TextureView {
    public final AspectRatioMeasurer measurer = new AspectRatioMeasurer();

    public TCEffectTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(TCEffectPlayerConstant.ScaleType scaleType) {
    }

    public void setVideoRotation(int rotation) {
    }
}
