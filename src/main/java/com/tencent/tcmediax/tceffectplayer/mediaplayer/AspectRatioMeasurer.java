package com.tencent.tcmediax.tceffectplayer.mediaplayer;

// SKELETON: to be written by the render task.
public class AspectRatioMeasurer {
    public int videoWidth;
    public int videoHeight;
}
