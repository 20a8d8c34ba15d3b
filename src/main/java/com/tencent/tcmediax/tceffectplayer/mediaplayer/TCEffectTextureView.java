/*
 * Sizes and turns the view through its AspectRatioMeasurer: each setter stores a value in the
 * measurer and asks for a new layout, and onMeasure runs the parent's offered space through
 * measure and takes the result as the view's size.
 */
package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;

/**
 * The view the renderers draw on. Its size follows the video (AspectRatioMeasurer); the render
 * rotation turns the whole view with setRotation.
 */
public class TCEffectTextureView extends TextureView {
    public final AspectRatioMeasurer measurer = new AspectRatioMeasurer();

    public TCEffectTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(TCEffectPlayerConstant.ScaleType scaleType) {
        measurer.scaleType = scaleType;
        requestLayout();
    }

    public void setVideoRotation(int rotation) {
        // Stored before requestLayout so the next measure swaps width and height at 90 and 270
        // degrees.
        measurer.rotation = rotation;
        setRotation(rotation);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are read, not their modes.
        measurer.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(measurer.measuredWidth, measurer.measuredHeight);
    }
}
