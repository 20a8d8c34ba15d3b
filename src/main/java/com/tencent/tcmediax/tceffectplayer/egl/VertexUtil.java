package com.tencent.tcmediax.tceffectplayer.egl;

import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;

/** Vertex positions of a rect of a width x height frame, in GL clip space (-1..1, y up). */
public class VertexUtil {

    /** Fills array with the quad of rect (top left, bottom left, top right, bottom right). */
    public static float[] create(int width, int height, AnimConfig.Rect rect, float[] array) {
        float left = 2f * rect.x / width - 1f;
        float right = 2f * (rect.x + rect.w) / width - 1f;
        float top = 1f - 2f * rect.y / height;
        float bottom = 1f - 2f * (rect.y + rect.h) / height;
        return quad(left, top, right, bottom, array);
    }

    /** Fills array with the quad's corners: top left, bottom left, top right, bottom right. */
    public static float[] quad(float left, float top, float right, float bottom, float[] array) {
        array[0] = left;
        array[1] = top;
        array[2] = left;
        array[3] = bottom;
        array[4] = right;
        array[5] = top;
        array[6] = right;
        array[7] = bottom;
        return array;
    }
}
