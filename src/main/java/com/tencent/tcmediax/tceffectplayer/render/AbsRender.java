/*
 * Runs OpenGL ES 2 drawing on its own HandlerThread. init starts the thread and posts EGL setup
 * onto it, then calls the subclass's onRenderInit and hands a Surface to the SurfaceCallback.
 * Every later GL step (frames, clears, config buffers, size events, teardown) is posted to
 * renderHandler, so these steps run in call order on that thread. Size and config fields are
 * written by callers and read by the posted tasks. renderHandler exists only after init, so every
 * posting method needs init first, and release ends the thread.
 */
package com.tencent.tcmediax.tceffectplayer.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.egl.VertexUtil;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.MixBuffer;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.utils.Blend;
import com.tencent.tcmediax.utils.Log;

import app.dispatch.DispatchRunnable;

import java.nio.Buffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public abstract class AbsRender {
    /**
     * Created and started in init; release quits it after tearing down EGL.
     */
    public HandlerThread renderThread;
    /**
     * The single queue for all GL work; tasks run in the order they were posted.
     */
    public Handler renderHandler;
    /**
     * Built inside the posted init task, so it is null until that task runs on the render thread.
     */
    public EglUtil eglUtil;
    public SurfaceCallback surfaceCallback;
    /**
     * Set by setViewportSize and RenderEventTask. drawFrame applies width and height with
     * glViewport and then clears it, so the viewport changes once per resize rather than every
     * frame.
     */
    public boolean viewportDirty = false;
    public int width = 0;
    public int height = 0;
    /**
     * The last decoded size RenderEventTask accepted; a report equal to it is ignored.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    public final float[] matrix = new float[16];
    /**
     * Captured once at construction and logged by init.
     */
    public boolean blendEnabled = Blend.isBlendSrcAlphaEnabled();
    public PluginManager pluginManager;
    public int[] textures;
    /**
     * The output target given to init; the EGL window surface draws into a Surface wrapping it.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * When set, getSurface hands out a Surface over it, drawFrame latches its newest image before
     * drawing, and size events resize its buffers.
     */
    public SurfaceTexture glSurfaceTexture = null;
    public Surface surface = null;
    public TCEffectConfig config;
    /**
     * These three hold the quad vertices and the two texture coordinate sets, and setAnimConfig
     * rewrites them.
     */
    public MixBuffer vertexBuffer = new MixBuffer();
    public MixBuffer texCoordBuffer = new MixBuffer();
    public MixBuffer texCoordBuffer2 = new MixBuffer();
    /**
     * The config whose rects are in the buffers now, set on the render thread by setAnimConfig.
     */
    public AnimConfig texInfo;
    /**
     * The latest config passed to renderCreate. It runs ahead of texInfo until the posted
     * setAnimConfig runs, and it stays ahead if its rects were missing.
     */
    public AnimConfig inputConfig;

    /**
     * Takes the config for the next frames. A version-1 config gets its texture fields from the
     * video size and rects that ConfigManager.updateSize set; until those are known (no rgbRect)
     * only inputConfig is stored. The buffers are filled on the render thread, between frames.
     */
    public void renderCreate(final AnimConfig config) {
        inputConfig = config;
        if (config == null) {
            return;
        }
        // Example: a version-1 config with a 1440x1280 video gets textureWidth 1440 and
        // textureHeight 1280, and its rgbRect and alphaRect become the two sampling rects.
        if (config.isVersion1 && config.rgbRect != null) {
            config.textureWidth = config.videoWidth;
            config.textureHeight = config.videoHeight;
            config.texRect = config.rgbRect;
            config.texRect2 = config.alphaRect;
        }
        Log.i("TCEffect.Render.Abs", this + " renderCreate " + config);
        // Without both rects nothing is posted, and the buffers keep the previous config's
        // geometry.
        if (config.texRect != null && config.texRect2 != null) {
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    setAnimConfig(config);
                }
            });
        }
    }

    /** The fps of the config being rendered, 0 without one. */
    public int getFps() {
        // Read once into a local so that a renderCreate(null) on another thread can't clear it
        // between the null check and the read.
        AnimConfig config = inputConfig;
        return config != null ? config.fps : 0;
    }

    /**
     * Runs on the render thread when the decoded video size is reported (width x height of the
     * whole frame). On a change the decoder's buffers take the new size and the next frame sets
     * the viewport again.
     */
    public static class RenderEventTask implements Runnable {
        private final AbsRender render;
        private final int width;
        private final int height;

        public RenderEventTask(AbsRender render, int width, int height) {
            this.render = render;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // Non-positive sizes and a repeat of the last size do nothing. For example, 720x1280
            // reported twice marks the viewport dirty only on the first report.
            if (width <= 0 || height <= 0 || (width == render.lastWidth && height == render.lastHeight)) {
                return;
            }
            render.lastWidth = width;
            render.lastHeight = height;
            if (render.glSurfaceTexture != null) {
                render.glSurfaceTexture.setDefaultBufferSize(width, height);
            }
            // Only the flag changes here. The next viewport still uses width and height from init
            // or setViewportSize, not the video size.
            render.viewportDirty = true;
        }
    }

    /**
     * Queues teardown behind frames already posted, so those frames finish before EGL goes away.
     */
    public void release() {
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (surface != null) {
                    surface.release();
                }
                surface = null;
                surfaceCallback = null;
                // textures is used without a null check, so it must be assigned before this task
                // runs.
                GLES20.glDeleteTextures(textures.length, textures, 0);
                if(glSurfaceTexture != null) {
                    glSurfaceTexture.release();
                    glSurfaceTexture = null;
                }
                EglUtil eglUtil = AbsRender.this.eglUtil;
                // The context is unbound from the thread first, so the surface and context are
                // destroyed right away instead of staying alive while current.
                eglUtil.egl.eglMakeCurrent(eglUtil.display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
                eglUtil.egl.eglDestroySurface(eglUtil.display, eglUtil.eglSurface);
                eglUtil.egl.eglDestroyContext(eglUtil.display, eglUtil.eglContext);
                eglUtil.egl.eglTerminate(eglUtil.display);
                // This is the Surface made over surfaceTexture in init; the caller's
                // SurfaceTexture itself is not released here.
                eglUtil.surface.release();
                eglUtil.surface = null;
                // Drops tasks posted after release so that none touches the destroyed context,
                // then lets the looper end.
                renderHandler.removeCallbacksAndMessages(null);
                renderThread.quitSafely();
            }
        });
    }
    
    /**
     * Draws one frame on the render thread. drawFrame calls it after clearing and any viewport
     * change, and before the plugins and the buffer swap.
     */
    public abstract void onRender();

    /**
     * Called on the render thread after EGL setup, even when setup failed and was only logged, and
     * before the SurfaceCallback gets the surface.
     */
    public abstract void onRenderInit();
    
    /**
     * Presents one fully transparent frame; the swap is skipped when EGL setup left the display or
     * surface null.
     */
    public void clear(){
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                EglUtil eglUtil = AbsRender.this.eglUtil;
                if (eglUtil.display != null && eglUtil.eglSurface != null) {
                    eglUtil.egl.eglSwapBuffers(eglUtil.display, eglUtil.eglSurface);
                }
            }
        });
    }
    
    /**
     * Runs on the caller's thread. Zero or negative sizes are ignored and keep the old viewport,
     * and a new size reaches glViewport at the next drawFrame.
     */
    public void setViewportSize(int width, int height) {
        if (width > 0 && height > 0) {
            AbsRender.this.viewportDirty = true;
            AbsRender.this.width = width;
            AbsRender.this.height = height;
        }
    }
    
    /**
     * A frameIndex of -1 tells plugins to use pluginManager's own counter; any other value is
     * passed as is.
     */
    public void drawFrame(final int frameIndex) {
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (glSurfaceTexture != null) {
                        // Latches the newest video image into the texture before onRender samples
                        // it.
                        glSurfaceTexture.updateTexImage();
                    }
                    EglUtil eglUtil = AbsRender.this.eglUtil;
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    if (viewportDirty && width > 0 && height > 0) {
                        viewportDirty = false;
                        GLES20.glViewport(0, 0, width, height);
                    }

                    AbsRender.this.onRender();
                    if (pluginManager != null) {
                        for (IAlphaAnimPlugin plugin : pluginManager.plugins) {
                            // Example: after onLoopStart, calling drawFrame(-1) three times gives
                            // plugins 0, 1 and 2. An explicit index is passed through, but the
                            // counter still advances.
                            plugin.onRendering(frameIndex == -1 ? pluginManager.frameIndex : frameIndex);
                        }
                        pluginManager.frameIndex++;
                    }
                    if (eglUtil.display != null && eglUtil.eglSurface != null) {
                        eglUtil.egl.eglSwapBuffers(eglUtil.display, eglUtil.eglSurface);
                    }
                } catch (Throwable e) {
                    // Any failure in the frame, including one from onRender or a plugin, is
                    // printed, and the callback gets the cached or newly made surface again.
                    e.printStackTrace();
                    if (surfaceCallback != null) {
                        surfaceCallback.onRenderReady(getSurface());
                    }

                }
            }
        });
    }

    /**
     * Posted so that lastWidth, lastHeight and the texture's buffer size change only on the render
     * thread, in order with frames.
     */
    public void updateVideoSize(final int width, final int height) {
        renderHandler.post(new RenderEventTask(this, width, height));
    }

    /**
     * Must come before any method that posts, because it creates renderHandler. The width and
     * height given here reach glViewport only after viewportDirty is set by setViewportSize or a
     * size event.
     */
    public void init(SurfaceTexture surfaceTexture, int width, int height, SurfaceCallback callback) {
        this.surfaceTexture = surfaceTexture;
        this.height = height;
        this.width = width;
        renderThread = new HandlerThread("render-" + this);
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        Log.d("TCEffect.Render.Abs", this + " AbsRender init surfaceTexture:" + surfaceTexture + ", mRenderHandle : " + renderHandler + ", blend:" + blendEnabled);

        // Set before the setup task is posted, so that task can report the surface to it.
        surfaceCallback = callback;
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("TCEffect.Render.Abs", AbsRender.this + " render thread start run start  for mSurfaceTexture:" + AbsRender.this.surfaceTexture + " in:" + Thread.currentThread().getName());
                AbsRender.this.eglUtil = new EglUtil();
                EglUtil eglUtil = AbsRender.this.eglUtil;
                SurfaceTexture texture = AbsRender.this.surfaceTexture;
                // set up the EGL display, window surface and context on the render thread
                Log.i("TCEffect.Render.EGLUtil", "start for surfaceTexture" + texture);
                try {
                    eglUtil.egl = (EGL10) EGLContext.getEGL();
                    eglUtil.display = eglUtil.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                    int[] version = new int[2];
                    eglUtil.egl.eglInitialize(eglUtil.display, version);
                    // Asks for an ES 2 RGBA8888 config with no depth or stencil; the window
                    // surface and context are both built from it.
                    eglUtil.config = eglUtil.chooseConfig();
                    eglUtil.surface = new Surface(texture);
                    eglUtil.eglSurface = eglUtil.egl.eglCreateWindowSurface(eglUtil.display, eglUtil.config, eglUtil.surface, null);
                    // EGL_CONTEXT_CLIENT_VERSION 2
                    int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                    eglUtil.eglContext = eglUtil.egl.eglCreateContext(eglUtil.display, eglUtil.config, EGL10.EGL_NO_CONTEXT, contextAttribs);
                    // Failures in this block are logged rather than thrown, so onRenderInit and
                    // the callback still run even without a current context.
                    if (eglUtil.eglSurface != null && eglUtil.eglSurface != EGL10.EGL_NO_SURFACE) {
                        if (!eglUtil.egl.eglMakeCurrent(eglUtil.display, eglUtil.eglSurface, eglUtil.eglSurface, eglUtil.eglContext)) {
                            Log.e("TCEffect.Render.EGLUtil", "egl.eglMakeCurrent error");
                        }
                    } else {
                        Log.e("TCEffect.Render.EGLUtil", "error:eglSurface" + eglUtil.eglSurface);
                    }
                } catch (Throwable e) {
                    Log.e("TCEffect.Render.EGLUtil", "error:" + Log.getStackTraceString(e));
                }
                onRenderInit();
                if(surfaceCallback != null) {
                    surfaceCallback.onRenderReady(getSurface());
                }
                Log.d("TCEffect.Render.Abs", AbsRender.this + " render thread start run finish for mSurfaceTexture:" + AbsRender.this.surfaceTexture + " in:" + Thread.currentThread().getName());
            }
        });
    }

    /**
     * Runs on the render thread, posted by renderCreate, and ignores null. Each buffer is rewound
     * to 0 and overwritten. The cast makes position bind to Buffer.position, which every runtime
     * has, rather than to a subclass override.
     */
    public void setAnimConfig(AnimConfig texInfo) {
        if(texInfo == null) return;

        this.texInfo = texInfo;

        int videoWidth = texInfo.videoWidth;
        int videoHeight = texInfo.videoHeight;

        // The vertex quad spans the whole video: rect (0, 0, videoWidth, videoHeight) in a
        // videoWidth x videoHeight space.
        float[] squareVtx = VertexUtil.create(videoWidth, videoHeight, new AnimConfig.Rect(0, 0,videoWidth, videoHeight), vertexBuffer.array);
        ((Buffer) vertexBuffer.buffer).position(0);
        vertexBuffer.buffer.put(squareVtx);


        // Two sampling sets are built over the same texture size: texRect and texRect2, which for
        // version-1 configs are rgbRect and alphaRect.
        float[] texCoordVtx = TexCoordUtil.create(texInfo.textureWidth, texInfo.textureHeight, texInfo.texRect, texCoordBuffer.array);
        float[] texCoordVtx2 = TexCoordUtil.create(texInfo.textureWidth, texInfo.textureHeight, texInfo.texRect2, texCoordBuffer2.array);

        ((Buffer) texCoordBuffer.buffer).position(0);
        texCoordBuffer.buffer.put(texCoordVtx);

        ((Buffer) texCoordBuffer2.buffer).position(0);
        texCoordBuffer2.buffer.put(texCoordVtx2);
    }

    /**
     * Resets the plugin frame counter to 0 and tells each plugin a config is starting;
     * pluginManager must be non-null.
     */
    public void notifyRenderCreate() {
        android.util.Log.i("TCEffect.AnimPM", "onRenderCreate");
        pluginManager.frameIndex = 0;
        for (IAlphaAnimPlugin plugin : pluginManager.plugins) {
            plugin.onRenderCreate();
        }
    }

    /**
     * Returns the first texture; textures must already be set.
     */
    public int getTextureId() {
        return textures[0];
    }

    /**
     * Receives the Surface a producer should write into, once after setup and again after a frame
     * throws.
     */
    public interface SurfaceCallback {
        void onRenderReady(Surface surface);
    }

    /**
     * Built once and cached. It wraps glSurfaceTexture when that is set, otherwise the output
     * surfaceTexture. A later change of glSurfaceTexture doesn't change the returned Surface until
     * release clears the cache.
     */
    public Surface getSurface() {
        Log.d("TCEffect.Render.Abs", AbsRender.this + " getSurface mSurface:" + surface + ", glTexture:" + glSurfaceTexture + ", mSurfaceTexture:" + surfaceTexture);
        if(surface != null) {
            return surface;
        } else {
            if(glSurfaceTexture == null) {
                surface = new Surface(surfaceTexture);
            } else {
                surface = new Surface(glSurfaceTexture);
            }
        }
        return surface;
    }

    /**
     * Runs on the caller thread, unlike postReloadResources and postRenderCreate.
     */
    public void onLoopStart() {
        if(pluginManager != null) {
            android.util.Log.i("TCEffect.AnimPM", "onLoopStart");
            // Restarting at 0 means the next drawFrame(-1) passes frame 0 to plugins.
            pluginManager.frameIndex = 0;
        }
    }
    public void postReloadResources() {
        if(pluginManager == null){
            return;
        }
        // Posted so plugins reload after frames already queued.
        renderHandler.post(new DispatchRunnable(MSG_RELOAD_RESOURCES, pluginManager));
    }

    /**
     * Codes handed to DispatchRunnable, with pluginManager or this render as its target.
     */
    private static final int MSG_RELOAD_RESOURCES = 1;
    private static final int MSG_RENDER_CREATE = 2;
    /**
     * Like postReloadResources, this is a no-op without pluginManager and is queued behind pending frames.
     */
    public void postRenderCreate() {
        if(pluginManager == null){
            return;
        }
        renderHandler.post(new DispatchRunnable(MSG_RENDER_CREATE, this));
    }
}
