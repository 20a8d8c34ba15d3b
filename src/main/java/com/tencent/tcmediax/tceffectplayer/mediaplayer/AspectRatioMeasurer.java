package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant.ScaleType;

/**
 * Sizes the texture view from the video size, the rotation and the scale type within the space the
 * parent offers. The result is the view's own (unrotated) size: at 90 and 270 degrees the view is
 * turned by setRotation, so the video's width and height swap on screen.
 */
public class AspectRatioMeasurer {
    public int videoWidth;
    public int videoHeight;
    public ScaleType scaleType = ScaleType.FIT_CENTER;
    /** Degrees, 0..359. */
    public int rotation;
    public int measuredWidth;
    public int measuredHeight;

    /**
     * FIT_XY fills the space, FIT_CENTER keeps the aspect inside it, CENTER_CROP keeps the aspect
     * and covers it (the parent cuts the overflow). Without a video size the view takes the space.
     */
    public void measure(int maxWidth, int maxHeight) {
        boolean swap = rotation == 90 || rotation == 270;
        // The space as seen by the unrotated view.
        int spaceWidth = swap ? maxHeight : maxWidth;
        int spaceHeight = swap ? maxWidth : maxHeight;
        measuredWidth = spaceWidth;
        measuredHeight = spaceHeight;
        if (videoWidth <= 0 || videoHeight <= 0 || scaleType == ScaleType.FIT_XY) {
            return;
        }
        float scaleX = (float) spaceWidth / videoWidth;
        float scaleY = (float) spaceHeight / videoHeight;
        float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        measuredWidth = Math.round(videoWidth * scale);
        measuredHeight = Math.round(videoHeight * scale);
    }
}
