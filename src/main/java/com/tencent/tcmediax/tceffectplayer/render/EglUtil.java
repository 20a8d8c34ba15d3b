/*
 * Holds the EGL objects that AbsRender creates on its render thread and destroys in release, and
 * picks their config. Display, surface and context start at the EGL no-object values until setup
 * assigns them.
 */
package com.tencent.tcmediax.tceffectplayer.render;

import android.opengl.EGL14;
import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglUtil {
    public EGL10 egl = null;
    public EGLConfig config = null;
    public Surface surface = null;
    public EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    public EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    public EGLContext eglContext = EGL10.EGL_NO_CONTEXT;

    /**
     * Needs egl and display set and initialized. Returns the first match for an ES 2, RGBA 8-bit
     * config with no depth or stencil, or null when the call fails or nothing matches.
     */
    public final EGLConfig chooseConfig() {
        EGLConfig[] configsRet = new EGLConfig[1];
        int[] numConfigs = new int[1];
        int[] attribs = new int[]{
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_NONE
        };

        if (!egl.eglChooseConfig(display, attribs, configsRet, 1, numConfigs)) {
            return null;
        }

        return configsRet[0];
    }
}
