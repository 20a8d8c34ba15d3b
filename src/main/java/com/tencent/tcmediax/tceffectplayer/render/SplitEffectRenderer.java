package com.tencent.tcmediax.tceffectplayer.render;

import android.graphics.SurfaceTexture;

import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.MixBuffer;

import java.nio.Buffer;

/**
 * For split-horizontal configs: the colour and the alpha are the two side-by-side halves of the
 * frame. Draws like SurfaceEffectRenderer; only the texture coordinates differ: the colour comes
 * from the half that holds texRect (the rgb rect), the alpha from the other half.
 */
public class SplitEffectRenderer extends SurfaceEffectRenderer {
    public SplitEffectRenderer(SurfaceTexture surfaceTexture, int width, int height, SurfaceCallback callback) {
        super(surfaceTexture, width, height, callback);
    }

    @Override
    public void setAnimConfig(AnimConfig texInfo) {
        super.setAnimConfig(texInfo);
        if (texInfo == null) {
            return;
        }
        int w = texInfo.textureWidth;
        int h = texInfo.textureHeight;
        AnimConfig.Rect left = new AnimConfig.Rect(0, 0, w / 2, h);
        AnimConfig.Rect right = new AnimConfig.Rect(w / 2, 0, w / 2, h);
        boolean rgbLeft = texInfo.texRect.x + texInfo.texRect.w / 2 < w / 2;
        put(texCoordBuffer, TexCoordUtil.create(w, h, rgbLeft ? left : right, texCoordBuffer.array));
        put(texCoordBuffer2, TexCoordUtil.create(w, h, rgbLeft ? right : left, texCoordBuffer2.array));
    }

    private static void put(MixBuffer target, float[] coords) {
        ((Buffer) target.buffer).position(0);
        target.buffer.put(coords);
    }
}
