/*
 * Builds GL ES 2 programs from shader source on the thread whose EGL context is current.
 * compileShader compiles one stage. createProgram compiles both stages, links them and checks the
 * link status. Each method logs the GL info log and returns 0 on failure, so callers must test for
 * 0.
 */
package com.tencent.tcmediax.tceffectplayer.render;

import android.opengl.GLES20;

import com.tencent.tcmediax.utils.Log;

public class ShaderUtil {

    public static int createProgram(String vertexShaderCode, String fragmentShaderCode) {
        // A stage that fails to compile comes back as 0 and is still attached below; the link
        // status check decides the result.
        int vertexId = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        // create empty OpenGL ES Program
        int mProgram = GLES20.glCreateProgram();
        if (mProgram != 0) {
            GLES20.glAttachShader(mProgram, vertexId);
            GLES20.glAttachShader(mProgram, fragmentId);
            GLES20.glLinkProgram(mProgram);
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // A failed link deletes the program and sets the result to 0.
            if (linkStatus[0] == 0) {
                Log.e("TCEffect.Shader", "Error compiling program: "
                        + GLES20.glGetProgramInfoLog(mProgram));
                GLES20.glDeleteProgram(mProgram);
                mProgram = 0;
            }
        }
        // The program keeps what it needs: attached shaders are only flagged and go with it.
        GLES20.glDeleteShader(vertexId);
        GLES20.glDeleteShader(fragmentId);
        if (mProgram == 0) {
            Log.e("TCEffect.Shader", "Error creating program.");
        }
        return mProgram;
    }

    public static int compileShader(int type, String shaderCode){
        int shaderId = GLES20.glCreateShader(type);
        if (shaderId != 0) {
            GLES20.glShaderSource(shaderId, shaderCode);
            GLES20.glCompileShader(shaderId);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                Log.e("TCEffect.Shader", "Error compiling shader: "
                        + GLES20.glGetShaderInfoLog(shaderId));
                // The failed shader object is freed before 0 is returned, so a failed attempt
                // leaves no shader behind.
                GLES20.glDeleteShader(shaderId);
                shaderId = 0;
            }
        }
        if (shaderId == 0) {
            Log.e("TCEffect.Shader", "Error creating shader.");
        }
        return shaderId;
    }
}
