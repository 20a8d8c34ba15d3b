/*
 * Creates, on the render thread, the external texture that decoded frames land in and the shader
 * program, then draws each frame from that texture through the SurfaceTexture's transform.
 * onRenderInit must run before onRender, because onRender uses the program, the attribute
 * locations and glSurfaceTexture that it sets up. vertexBuffer, texCoordBuffer and texCoordBuffer2
 * belong to the base class; onRender reads them afresh on every draw, so new contents show on the
 * next frame.
 */
package com.tencent.tcmediax.tceffectplayer.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.tencent.tcmediax.utils.Log;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Draws each decoded frame as one quad: the colour from the rgb rect of the frame (texCoordBuffer,
 * from texRect) and the alpha from the alpha rect (texCoordBuffer2, from texRect2). The decoder
 * draws into glSurfaceTexture, an external-OES texture; each new frame asks for drawFrame(-1).
 * With blendEnabled the straight colour is blended (src alpha, one minus src alpha); otherwise
 * the output is premultiplied (colour times alpha) and written as it is.
 */
public class SurfaceEffectRenderer extends AbsRender {
    private static final String TAG = "TCEffect.Render.Surface";

    /**
     * Both coordinate sets go through the same texture matrix, so rects given in frame space
     * (origin bottom left) follow whatever flip or crop the SurfaceTexture reports.
     */
    private static final String VERTEX_SHADER = "attribute vec4 vPosition;\n"
            + "attribute vec4 vTexCoordRgb;\n"
            + "attribute vec4 vTexCoordAlpha;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 texCoordRgb;\n"
            + "varying vec2 texCoordAlpha;\n"
            + "void main() {\n"
            + "    texCoordRgb = (uTexMatrix * vTexCoordRgb).xy;\n"
            + "    texCoordAlpha = (uTexMatrix * vTexCoordAlpha).xy;\n"
            + "    gl_Position = vPosition;\n"
            + "}\n";

    /**
     * The %s is filled once, when the program is built, while onRender checks blendEnabled on
     * every frame. Alpha is the red channel sampled at the alpha rect, so that rect is read as a
     * greyscale mask.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 texCoordRgb;\n"
            + "varying vec2 texCoordAlpha;\n"
            + "void main() {\n"
            + "    vec3 rgb = texture2D(uTexture, texCoordRgb).rgb;\n"
            + "    float alpha = texture2D(uTexture, texCoordAlpha).r;\n"
            + "    gl_FragColor = %s;\n"
            + "}\n";

    public int program;
    private int positionLocation;
    private int texCoordRgbLocation;
    private int texCoordAlphaLocation;
    private int texMatrixLocation;
    private int textureLocation;

    public SurfaceEffectRenderer(SurfaceTexture surfaceTexture, int width, int height, SurfaceCallback callback) {
        init(surfaceTexture, width, height, callback);
    }

    @Override
    public void onRenderInit() {
        textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping keeps linear filtering at the frame's outer edge from sampling texels wrapped
        // in from the opposite side.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        glSurfaceTexture = new SurfaceTexture(textures[0]);
        // The listener runs on this thread's looper, the thread that created the texture.
        glSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                drawFrame(-1);
            }
        });
        Matrix.setIdentityM(matrix, 0);

        // The choice between straight and premultiplied output is fixed here, at program creation.
        program = ShaderUtil.createProgram(VERTEX_SHADER, String.format(FRAGMENT_SHADER,
                blendEnabled ? "vec4(rgb, alpha)" : "vec4(rgb * alpha, alpha)"));
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordRgbLocation = GLES20.glGetAttribLocation(program, "vTexCoordRgb");
        texCoordAlphaLocation = GLES20.glGetAttribLocation(program, "vTexCoordAlpha");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
        Log.i(TAG, this + " onRenderInit texture:" + textures[0] + ", program:" + program + ", blend:" + blendEnabled);
    }

    @Override
    public void onRender() {
        // The matrix is fetched again for each draw so that it matches the current frame's
        // transform.
        glSurfaceTexture.getTransformMatrix(matrix);
        GLES20.glUseProgram(program);
        if (blendEnabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // Sampler unit 0 matches the texture unit made active just above.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, matrix, 0);
        attrib(positionLocation, vertexBuffer.buffer);
        attrib(texCoordRgbLocation, texCoordBuffer.buffer);
        attrib(texCoordAlphaLocation, texCoordBuffer2.buffer);
        // The strip takes four vertices of two floats each, in TexCoordUtil's order (top left,
        // bottom left, top right, bottom right), which gives the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays after the draw leaves no attribute enabled that still points at
        // these client buffers for later GL calls on the context.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordRgbLocation);
        GLES20.glDisableVertexAttribArray(texCoordAlphaLocation);
    }

    private static void attrib(int location, FloatBuffer buffer) {
        ((Buffer) buffer).position(0);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(location);
    }
}
