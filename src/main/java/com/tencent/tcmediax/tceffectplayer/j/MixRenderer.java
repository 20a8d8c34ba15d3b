package com.tencent.tcmediax.tceffectplayer.j;

import android.opengl.GLES20;
import android.util.Log;

import com.tencent.tcmediax.tceffectplayer.egl.VertexUtil;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.MixBuffer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.TextureLoader;

import java.nio.Buffer;
import java.util.List;

public class MixRenderer {
    public PagHostPlugin plugin;

    public MixBuffer texCoords = new MixBuffer();
    public MixBuffer positions = new MixBuffer();

    public MixShader shader;

    /**
     * Must run on a thread with a current GL context, because it issues GLES calls and uploads
     * textures.
     */
    public MixRenderer(PagHostPlugin plugin) {
        this.plugin = plugin;
        this.shader = new MixShader();

        // With depth testing off, whatever is drawn later covers what was drawn before.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Upload every source bitmap as a texture up front
        for (MixSource source : plugin.getSrcConfig().srcMap.values()) {
            Log.i("TCEffect.Mix.ARender", "init srcId=" + source.srcId + ", bitmap:" + BitmapDescriber.describe(source.bitmap));
            // Every source in srcMap gets its textureId replaced here.
            source.textureId = TextureLoader.loadTexture(source.bitmap);
        }
    }

    /** The whole bitmap: a bitmap's first row is at t = 0 of its texture. */
    private static final float[] BITMAP_COORDS = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    /** Deletes every source's texture and uploads its current bitmap instead. */
    public void reloadTextures() {
        for (MixSource source : plugin.getSrcConfig().srcMap.values()) {
            if (source.textureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{source.textureId}, 0);
            }
            source.textureId = TextureLoader.loadTexture(source.bitmap);
        }
    }

    /**
     * Draws the placed sources over the frame, later ones on top, each bitmap stretched over its
     * rect of the width x height animation. A source without a texture is skipped.
     */
    public void renderFrame(int width, int height, List<PagHostPlugin.Placement> placed) {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps are uploaded with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        ((Buffer) texCoords.buffer).position(0);
        texCoords.buffer.put(BITMAP_COORDS);
        for (PagHostPlugin.Placement placement : placed) {
            MixSource source = plugin.getSrcConfig().srcMap.get(placement.srcId);
            if (source == null || source.textureId == 0) {
                continue;
            }
            ((Buffer) positions.buffer).position(0);
            positions.buffer.put(VertexUtil.create(width, height, placement.rect, positions.array));
            shader.draw(source.textureId, positions.buffer, texCoords.buffer);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
