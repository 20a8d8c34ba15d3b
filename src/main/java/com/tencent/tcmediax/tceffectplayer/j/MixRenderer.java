package com.tencent.tcmediax.tceffectplayer.j;

import android.opengl.GLES20;
import android.util.Log;

import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.MixBuffer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.TextureLoader;

public class MixRenderer {
    public PagHostPlugin scene;

    public MixBuffer sourceMatrix = new MixBuffer();
    public MixBuffer targetMatrix = new MixBuffer();
    public MixBuffer tempMatrix = new MixBuffer();

    public MixShader shader;

    /**
     * Must run on a thread with a current GL context, because it issues GLES calls and uploads
     * textures.
     */
    public MixRenderer(PagHostPlugin scene) {
        this.scene = scene;
        this.shader = new MixShader();

        // With depth testing off, whatever is drawn later covers what was drawn before.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Upload every source bitmap as a texture up front
        for (MixSource source : scene.getSrcConfig().srcMap.values()) {
            Log.i("TCEffect.Mix.ARender", "init srcId=" + source.srcId + ", bitmap:" + BitmapDescriber.describe(source.bitmap));
            // Every source in srcMap gets its textureId replaced here.
            source.textureId = TextureLoader.loadTexture(source.bitmap);
        }
    }
}
