/*
 * Drives MixPlayerHost through the steps after the licence check under Robolectric. It uses a
 * small JSON-described composition written to a temporary file and an app resource handler that
 * answers one bitmap and one red text per request. A listener records each event code and forwards
 * it to the TCEffectAnimView. The play helper wires view, host and handler, starts playback
 * directly, then joins the config thread and drains the main looper so posted callbacks have run
 * before assertions. Tests cover preload parsing, layer filling and refetch, loop and end events,
 * touch hit-testing with letterboxing, and startPlay refusals.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.libtcpag.PAGFile;
import com.tencent.libtcpag.PAGText;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceImgResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceTxtResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MixPlayerHostTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a fresh instance per test, so the view, event list, bitmap and fetch counter
     * never carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Progress callbacks every 300 ms make the 2005 count predictable: a 1 s pass gives them at
     * 300, 600 and 900 ms.
     */
    private final TCEffectConfig config = new TCEffectConfig.Builder()
            .setAnimType(TCEffectConfig.AnimType.TCMP4)
            .setExtendMapParams(Map.of(TCEffectConfig.KEY_ENABLE_PROGRESS_CALLBACK, true,
                    TCEffectConfig.KEY_PROGRESS_CALLBACK_INTERVAL_MS, 300))
            .build();
    private final TCEffectAnimView view = new TCEffectAnimView(app);
    private final List<Integer> events = new ArrayList<>();
    /**
     * Later checks use assertSame, so the image layer must hold this exact object and not a copy.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    /**
     * Counts fetchText calls; the first fetch yields "Hi1" and the refetch after
     * requestUpdateResource yields "Hi2".
     */
    private int textFetches;

    /** A 1 s 720x1280 composition: an image layer on top half, a text layer "Hello" below it. */
    private String composition() throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so composition can be called
        // only once per test.
        File file = folder.newFile("gift.tcmp4");
        // The image layer spans y 0..720 and the text layer spans x 60..660, y 760..840, in
        // composition pixels; the touch test relies on these bounds.
        Files.write(file.toPath(), ("PAG{\"width\": 720, \"height\": 1280, \"duration\": 1000000, \"layers\": ["
                + "{\"type\": \"image\", \"bounds\": [0, 0, 720, 720]},"
                + "{\"type\": \"text\", \"bounds\": [60, 760, 660, 840], \"text\": \"Hello\", \"fontSize\": 48}]}")
                .getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Plays behind the licence check: the app answers one bitmap and one styled text. */
    private MixPlayerHost play(int loops) throws Exception {
        view.setConfig(config);
        MixPlayerHost host = new MixPlayerHost(app);
        host.setConfig(config);
        host.setAnimView(view);
        host.setLoopCount(loops);
        // Forwarding to the view lets the TepgView visibility asserted later follow the same
        // events the test records.
        host.setPlayListener((player, event, param) -> {
            events.add(event);
            view.onPlayEvent(player, event, param);
        });
        host.setMixFetchResourceHandler(new IFetchResource() {
            @Override
            public void fetchImage(Resource resource, IFetchResourceImgResult result) {
                // Answers synchronously with the shared bitmap, whatever resource is asked for.
                result.fetch(bitmap);
            }

            @Override
            public void fetchText(Resource resource, IFetchResourceTxtResult result) {
                TCEffectText text = new TCEffectText();
                // Pre-increment, so the first answer is "Hi1".
                text.text = "Hi" + (++textFetches);
                text.color = Color.RED;
                result.loadTextForPlayer(text);
            }

            @Override
            public void releaseResource(List<Resource> resources) {
            }
        });
        String path = composition();
        // startPlay would be refused without a licence (see the last test), so playUrl is set here
        // and startPlayInternal, the step after the check, is called directly.
        host.playUrl = path;
        host.startPlayInternal(path);
        // Results from the config thread are posted to the main looper, so the join has to come
        // before the idle or the posts would not exist yet.
        host.configThread.join();
        shadowOf(getMainLooper()).idle();
        return host;
    }

    @Test
    public void preloadReadsTypeSizeDurationAndItems() throws Exception {
        // A null config is accepted here, while the missing-file call below passes the real one.
        TCEffectAnimInfo info = TCEffectAnimView.preloadTCAnimInfo(composition(), null);
        assertEquals(2, info.type);
        // The file's duration of 1000000 is reported as 1000, so preload converts microseconds to
        // milliseconds.
        assertEquals(1000, info.duration);
        assertEquals(720, info.width);
        assertEquals(1280, info.height);
        assertEquals("Hello", info.mixInfo.textMixItemList.get(0).text);
        assertEquals(TCEffectPlayerConstant.TAG_TPEG, info.mixInfo.textMixItemList.get(0).tag);
        assertEquals("0", info.mixInfo.imageMixItemList.get(0).id);
        // An image item carries id "0" and an empty text.
        assertEquals("", info.mixInfo.imageMixItemList.get(0).text);
        // A missing file yields null rather than an exception.
        assertNull(TCEffectAnimView.preloadTCAnimInfo(folder.getRoot() + "/none.tcmp4", config));
    }

    @Test
    public void playFillsTheLayersRefetchesLoopsAndEnds() throws Exception {
        MixPlayerHost host = play(2);
        PAGFile file = host.mixConfig.pagFile;
        // Layers are reached through getLayersByEditableIndex.
        assertSame(bitmap, file.getLayersByEditableIndex(0, 5)[0].getImage().getBitmap());
        PAGText text = file.getLayersByEditableIndex(0, 3)[0].getTextData();
        assertEquals("Hi1", text.text);
        assertEquals(Color.RED, text.fillColor);
        // The fetched text sets only text and colour, so the size of 48 comes from the
        // composition.
        assertEquals(48f, text.fontSize, 0);
        // Before any time passes, only the start-up events have arrived and no progress events.
        assertEquals(List.of(200001, 200004, 2003), events);
        TCEffectAnimInfo info = view.getTCAnimInfo();
        assertEquals(2, info.type);
        assertEquals(1000, info.duration);
        assertEquals("Hello", info.mixInfo.textMixItemList.get(0).text);
        assertEquals(TCEffectPlayerConstant.TAG_TPEG, info.mixInfo.imageMixItemList.get(0).tag);
        assertTrue(host.isPlaying());
        assertEquals(View.VISIBLE, view.getTepgView().getVisibility());

        // The refetch runs on updateThread, so it is joined and the main looper drained, as in
        // play, before checking.
        host.requestUpdateResource();
        host.updateThread.join();
        shadowOf(getMainLooper()).idle();
        assertEquals("Hi2", file.getLayersByEditableIndex(0, 3)[0].getTextData().text);

        // Two plays of 1 s with a 2005 every 300 ms, then the end hides the TepgView.
        ShadowLooper.idleMainLooper(2100, MILLISECONDS);
        // Three progress events per 1 s pass times two passes gives 6.
        assertEquals(6, Collections.frequency(events, 2005));
        events.removeAll(List.of(2005));
        // Once progress events are removed, the rest are the start-up events, 6001 between the two
        // passes and 2006 at the end.
        assertEquals(List.of(200001, 200004, 2003, 6001, 2006), events);
        assertFalse(host.isPlaying());
        assertEquals(View.INVISIBLE, view.getTepgView().getVisibility());
    }

    @Test
    public void tapOnAnImageLayerReachesTheClickListenerAndStopHides() throws Exception {
        MixPlayerHost host = play(0);
        List<Resource> clicks = new ArrayList<>();
        host.setMixOnResourceClickListener(clicks::add);
        // Touches go straight to the active plugin, which returns whether a resource layer was
        // hit.
        IAlphaAnimPlugin plugin = host.getPluginManager().activePlugin;
        // (100, 100) lies inside the image layer; (100, 1000) lies below the text layer's bottom
        // edge at 840, so it misses.
        assertTrue(plugin.onDispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertFalse(plugin.onDispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 1000, 0)));
        // The click listener is reached through the main looper, so it is drained before counting
        // clicks.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertEquals("0", clicks.get(0).id);
        assertEquals("img", clicks.get(0).type);
        // A narrower view shows the whole composition at 0.5 from (0, 320) (letterbox).
        host.mixConfig.pagView.layout(0, 0, 360, 1280);
        // At scale 0.5 from (0, 320), the point (100, 100) is above the composition; (180, 710)
        // maps to (360, 780), which is inside the text layer.
        assertFalse(plugin.onDispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
        assertTrue(plugin.onDispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 710, 0)));
        shadowOf(getMainLooper()).idle();
        assertEquals("txt", clicks.get(1).type);

        // Stopping ends playback and hides the TepgView without the looper being run.
        host.stopPlay(true);
        assertFalse(host.isPlaying());
        assertEquals(View.INVISIBLE, view.getTepgView().getVisibility());
    }

    @Test
    public void startPlayIsRefusedWithoutLicenceAndAMissingFileIsReported() throws Exception {
        view.setConfig(config);
        List<Integer> errors = new ArrayList<>();
        view.setPlayListener(new TCEffectAnimView.IAnimPlayListener() {
            public void onPlayStart() {
            }

            public void onPlayEvent(int event, Bundle param) {
            }

            public void onPlayEnd() {
            }

            public void onPlayError(int errorCode) {
                errors.add(errorCode);
            }
        });
        // An empty path returns -10008 and the licence refusal returns -10009 at once, but the
        // error callback is posted, so the list stays empty until the looper idles.
        assertEquals(-10008, view.startPlay(""));
        assertEquals(-10009, view.startPlay(composition()));
        assertTrue(errors.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(-10009), errors);

        // A bare host with no config or view reports the missing file as -10006 through its
        // listener synchronously, with no idling needed.
        MixPlayerHost host = new MixPlayerHost(app);
        host.setPlayListener((player, event, param) -> events.add(event));
        host.startPlayInternal(folder.getRoot() + "/none.tcmp4");
        assertEquals(List.of(-10006), events);
    }
}
