package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The four 2D points of a quad (triangle strip: top left, bottom left, top right, bottom right). */
public class MixBuffer {
    public final float[] array = new float[8];
    public final FloatBuffer buffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
}
