/*
 * Checks the GL renderers under Robolectric. Each renderer posts its work to its own render
 * handler, so the idle helper drains that looper after every call before asserting. version1
 * builds an AnimConfig for a 1000x800 video with the alpha rect at x 0 and the rgb rect at x 500,
 * both of the given width. The tests compare the resulting texture coordinate arrays, the fps
 * taken from the config, the viewport dirty flag, and the renderer class McVodPlayerImpl builds
 * for a surface.
 */
package com.tencent.tcmediax.tceffectplayer.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant.VideoMode;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.player.McVodPlayerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    /**
     * Collects surfaces from the ready callback; its size counts how many times it fired.
     */
    private final List<Surface> ready = new ArrayList<>();

    private static void idle(AbsRender renderer) {
        shadowOf(renderer.renderHandler.getLooper()).idle();
    }

    /** A version-1 config as ConfigManager.updateSize leaves it: 1000x800, alpha left, rgb right. */
    private static AnimConfig version1(int rgbWidth) {
        AnimConfig config = new AnimConfig();
        config.isVersion1 = true;
        config.fps = 25;
        config.videoWidth = 1000;
        config.videoHeight = 800;
        // rgbWidth sets the width of both rects, so 400 leaves x 400..500 and 900..1000 outside
        // them.
        config.alphaRect = new AnimConfig.Rect(0, 0, rgbWidth, 800);
        config.rgbRect = new AnimConfig.Rect(500, 0, rgbWidth, 800);
        return config;
    }

    @Test
    public void rendererBecomesReadyAndTakesConfig() {
        // The constructor posts its setup, so ready is empty until the render looper is idled.
        SurfaceEffectRenderer renderer = new SurfaceEffectRenderer(new SurfaceTexture(0), 720, 1280, ready::add);
        idle(renderer);
        assertEquals(1, ready.size());
        assertNotNull(renderer.glSurfaceTexture);
        assertNotEquals(0, renderer.getTextureId());
        assertNotEquals(0, renderer.program);
        // Fps stays 0 until a config arrives.
        assertEquals(0, renderer.getFps());

        AnimConfig config = version1(400);
        renderer.renderCreate(config);
        idle(renderer);
        assertSame(config, renderer.texInfo);
        assertEquals(25, renderer.getFps());
        // Colour from the rgb rect (x 500..900 of 1000), alpha from the alpha rect (0..400).
        assertArrayEquals(new float[]{0.5f, 1f, 0.5f, 0f, 0.9f, 1f, 0.9f, 0f}, renderer.texCoordBuffer.array, 1e-6f);
        // Each array holds four (s, t) pairs, (left, 1), (left, 0), (right, 1), (right, 0), where
        // left and right are x divided by the 1000 video width.
        assertArrayEquals(new float[]{0f, 1f, 0f, 0f, 0.4f, 1f, 0.4f, 0f}, renderer.texCoordBuffer2.array, 1e-6f);

        // A new video size marks the viewport dirty; the next frame draws and sets it again.
        renderer.updateVideoSize(1000, 800);
        idle(renderer);
        assertTrue(renderer.viewportDirty);
        // The flag is cleared even by this frame, and ready still holds only the first surface.
        renderer.drawFrame(-1);
        idle(renderer);
        assertEquals(false, renderer.viewportDirty);
        assertEquals("a frame that fails hands the surface out again", 1, ready.size());
    }

    @Test
    public void splitRendererUsesFrameHalves() {
        // The split renderer ignores the 400 width: colour spans the right half 0.5..1 and alpha
        // the left half 0..0.5.
        SplitEffectRenderer renderer = new SplitEffectRenderer(new SurfaceTexture(0), 720, 1280, ready::add);
        renderer.renderCreate(version1(400));
        idle(renderer);
        assertEquals(1, ready.size());
        assertArrayEquals(new float[]{0.5f, 1f, 0.5f, 0f, 1f, 1f, 1f, 0f}, renderer.texCoordBuffer.array, 1e-6f);
        assertArrayEquals(new float[]{0f, 1f, 0f, 0f, 0.5f, 1f, 0.5f, 0f}, renderer.texCoordBuffer2.array, 1e-6f);
    }

    @Test
    public void playerChoosesSplitOnlyForSplitHorizontalConfig() {
        McVodPlayerImpl player = new McVodPlayerImpl(RuntimeEnvironment.getApplication());
        player.setSurface(new SurfaceTexture(0), 720, 1280);
        // Without a videoConfig, the player builds a SurfaceEffectRenderer.
        assertEquals(SurfaceEffectRenderer.class, player.renderer.getClass());

        player.videoConfig = version1(500);
        player.videoConfig.isSplit = true;
        // Each setSurface builds a new renderer from the current videoConfig, so only isSplit with
        // the mode version1 leaves gives the split renderer.
        player.setSurface(new SurfaceTexture(0), 720, 1280);
        assertEquals(SplitEffectRenderer.class, player.renderer.getClass());

        player.videoConfig.videoMode = VideoMode.VIDEO_MODE_SPLIT_VERTICAL;
        player.setSurface(new SurfaceTexture(0), 720, 1280);
        // Switching to a vertical split falls back to the surface renderer.
        assertEquals(SurfaceEffectRenderer.class, player.renderer.getClass());
    }
}
