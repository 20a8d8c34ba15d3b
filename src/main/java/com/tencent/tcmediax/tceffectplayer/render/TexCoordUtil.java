package com.tencent.tcmediax.tceffectplayer.render;

import com.tencent.tcmediax.tceffectplayer.egl.VertexUtil;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;

/**
 * Texture coordinates of a rect of a width x height video frame, for a frame in a SurfaceTexture
 * whose transform matrix is applied (origin at the bottom left).
 */
public class TexCoordUtil {

    /** Fills array with the quad of rect (top left, bottom left, top right, bottom right). */
    public static float[] create(int width, int height, AnimConfig.Rect rect, float[] array) {
        float left = (float) rect.x / width;
        float right = (float) (rect.x + rect.w) / width;
        float top = 1f - (float) rect.y / height;
        float bottom = 1f - (float) (rect.y + rect.h) / height;
        return VertexUtil.quad(left, top, right, bottom, array);
    }
}
