/*
 * The constructor compiles and links the two shaders through ShaderUtil and looks up the attribute
 * and uniform locations once, and draw reuses them for every quad. After drawing, draw disables
 * its two vertex arrays and unbinds the 2D texture, so later draws with other programs start
 * without them.
 */
package com.tencent.tcmediax.tceffectplayer.j;

import android.opengl.GLES20;

import com.tencent.tcmediax.tceffectplayer.render.ShaderUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/** A GL ES 2 program that draws a 2D texture on a quad. Needs a current GL context. */
public class MixShader {
    /**
     * vPosition gets only x and y per vertex; GL fills z with 0 and w with 1.
     */
    private static final String VERTEX_SHADER = "attribute vec4 vPosition;\n"
            + "attribute vec2 vTexCoord;\n"
            + "varying vec2 texCoord;\n"
            + "void main() {\n"
            + "    texCoord = vTexCoord;\n"
            + "    gl_Position = vPosition;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 texCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, texCoord);\n"
            + "}";

    public final int program;
    public final int positionLocation;
    public final int texCoordLocation;
    public final int textureLocation;

    public MixShader() {
        program = ShaderUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLocation = GLES20.glGetAttribLocation(program, "vPosition");
        texCoordLocation = GLES20.glGetAttribLocation(program, "vTexCoord");
        textureLocation = GLES20.glGetUniformLocation(program, "uTexture");
    }

    /**
     * Draws the texture over the quad. Both buffers hold the four points of a MixBuffer (triangle
     * strip): positions in clip space, texture coords in 0..1.
     */
    public void draw(int textureId, FloatBuffer position, FloatBuffer texCoord) {
        GLES20.glUseProgram(program);
        ((Buffer) position).position(0);
        // Two floats per vertex with stride 0, so the buffer is read as tightly packed x, y pairs
        // from the start it was just rewound to.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, position);
        GLES20.glEnableVertexAttribArray(positionLocation);
        ((Buffer) texCoord).position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoord);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // The sampler is set to 0 to match texture unit 0, made active here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling and unbinding after the draw keeps these arrays and this texture out of draws
        // by other programs.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
