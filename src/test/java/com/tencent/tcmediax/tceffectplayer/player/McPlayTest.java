/*
 * Robolectric tests run McVodPlayerImpl and CompositePlayer past the licence check on a
 * SurfaceTexture. The test file's video samples block on a semaphore until the test releases
 * permits. Listener events are stored as strings, with progress events carrying position and
 * duration and info events carrying the duration. The tests compare them in order, after
 * duplicates are removed. playThrough releases the gate in two steps, so one progress event is
 * seen at the first frame before the file plays to its end. Other tests cover switching to another
 * decoding path on an error, stopping, a size change dropped once the listener is cleared, and the
 * -10011 error.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.tcmediax.tceffectplayer.TestFiles;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.decode.AbstractVideoDecoder;
import com.tencent.tcmediax.tceffectplayer.decode.TestMedia;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * J6 behind the licence check: the players' code that runs after it, on a renderer's surface
 * (setSurface, then the renderer's onRenderReady from its thread), so that the config is parsed.
 * Each video sample waits for a permit of gate, so progress can be read at a known frame.
 */
@RunWith(RobolectricTestRunner.class)
public class McPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * No permits at first, so the first video sample to be decoded blocks until the test releases
     * some.
     */
    private final Semaphore gate = new Semaphore(0);
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Events arrive on player threads, so the list is a CopyOnWriteArrayList.
     */
    private final ITCEffectPlayListener recorder = (player, event, param) -> events.add(describe(event, param));

    private static String describe(int event, Bundle param) {
        if (event == 2005) {
            return "2005:" + param.getInt("EVT_PLAY_PROGRESS_MS") + "/" + param.getInt("EVT_PLAY_DURATION_MS");
        }
        if (event == 200004) {
            return "200004:" + ((TCEffectAnimInfo) param.getParcelable("EVT_PARAM1")).duration;
        }
        return String.valueOf(event);
    }

    /**
     * distinct keeps the order of first appearance, so repeated progress values at the same frame
     * collapse to one entry.
     */
    private List<String> distinctEvents() {
        return events.stream().distinct().collect(Collectors.toList());
    }

    private static TCEffectConfig progressConfig() {
        // Progress callbacks are enabled every 20 ms.
        return new TCEffectConfig.Builder().setExtendMapParams(Map.of(TCEffectConfig.KEY_ENABLE_PROGRESS_CALLBACK, true,
                TCEffectConfig.KEY_PROGRESS_CALLBACK_INTERVAL_MS, 20)).build();
    }

    private McVodPlayerImpl startMcVod(String path) throws Exception {
        McVodPlayerImpl player = new McVodPlayerImpl(RuntimeEnvironment.getApplication());
        player.setConfig(progressConfig());
        player.setLoopCount(2);
        player.setPlayListener(recorder);
        player.setSurface(new SurfaceTexture(0), 1080, 960);
        // waitFor runs the main looper, which lets the renderer's onRenderReady reach the player
        // and set surfaceAvailable.
        TestMedia.waitFor(true, () -> player.surfaceAvailable);
        // What startPlay does after the licence check.
        player.playUrl = path;
        // playUrl is set by hand because startPlay would set it before calling this.
        player.startPlayInternal(new FileContainer(path));
        return player;
    }

    private CompositePlayer startComposite(String path) throws Exception {
        CompositePlayer player = new CompositePlayer(RuntimeEnvironment.getApplication());
        player.setConfig(progressConfig());
        player.setLoopCount(2);
        player.setPlayListener(recorder);
        player.setSurface(new SurfaceTexture(0), 1080, 960);
        TestMedia.waitFor(true, () -> player.surfaceAvailable);
        // MediaPlayer can't open the file, so the player goes on with MediaCodec.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("no MediaPlayer here"));
        player.playUrl = path;
        player.startParseConfig(new FileContainer(path));
        return player;
    }

    /**
     * Lets two samples through: the first frame is out (1 of the config's 50 frames) and the decoder
     * waits at the third; then plays to the end.
     */
    private void playThrough(Supplier<AbstractVideoDecoder> decoder) throws Exception {
        // Waits until the decoder exists and its thread is blocked on the gate at the first
        // sample.
        TestMedia.waitFor(true, () -> decoder.get() != null && gate.hasQueuedThreads());
        AbstractVideoDecoder video = decoder.get();
        // Two permits let two samples through; the decoder then blocks at the third with one frame
        // out, which is 20 ms of progress for 1 of 50 frames over 1000 ms.
        gate.release(2);
        TestMedia.waitFor(false, () -> video.frameCount == 1 && gate.hasQueuedThreads());
        TestMedia.waitFor(true, () -> events.stream().anyMatch(e -> e.startsWith("2005")));
        // 100 permits are more than the remaining samples need, the loop restart included.
        gate.release(100);
        TestMedia.settle(video);
        // 2006 marks the end of play.
        TestMedia.waitFor(true, () -> events.contains("2006"));
    }

    @Test
    public void mcVodPlaysVideoAndAudioWithProgressLoopsOnceThenEnds() throws Exception {
        AtomicInteger pcmBytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcmBytes.addAndGet(data.length));
        McVodPlayerImpl player = startMcVod(TestMedia.create(tmp.getRoot(), true, true, 3, gate));
        playThrough(() -> player.decoder);

        // Frame-based progress while playing, full progress at the end, after the one loop restart.
        assertEquals(List.of("200001", "2013", "200004:1000", "2003", "2005:20/1000", "2005:1000/1000", "2006"),
                distinctEvents());
        assertEquals(0, player.decoder.playLoopCount);
        TestMedia.waitFor(false, () -> !player.audioPlayer.decoding);
        assertEquals(TestMedia.AUDIO_BYTES, pcmBytes.get());
    }

    @Test
    public void mcVodSwitchesToTheVideoPlayerLibraryOnDecoderError() throws Exception {
        // An audio-only file, so the decoder fails for want of a video track.
        McVodPlayerImpl player = startMcVod(TestMedia.create(tmp.getRoot(), false, true, 0, null));
        TestMedia.waitFor(true, () -> events.contains("2003"));

        // -10001 (no video track) is not reported: the play goes on in TXVodPlayer.
        assertEquals(List.of("200001", "200004:1000", "2003"), distinctEvents());
        // After the switch, the MediaCodec decoder and audio player are gone and only the library
        // player remains.
        assertNotNull(player.vodPlayer);
        assertNull(player.decoder);
        assertNull(player.audioPlayer);
        // No rate was set: the library still plays, loops once and ends.
        TestMedia.waitFor(true, () -> events.contains("2006"));
        // 6001 appears in the events before play ends.
        assertTrue(events.contains("6001"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void compositeSwitchesToMediaCodecOnMediaPlayerErrorAndPlays() throws Exception {
        CompositePlayer player = startComposite(TestMedia.create(tmp.getRoot(), true, true, 3, gate));
        playThrough(() -> player.mcPlayer == null ? null : player.mcPlayer.videoDecoder);

        // Unlike McVodPlayerImpl, the composite path shows no final full-progress event.
        assertEquals(List.of("200001", "2013", "200004:1000", "2003", "2005:20/1000", "2006"), distinctEvents());
    }

    @Test
    public void compositeStopOnMediaCodecEndsPlaying() throws Exception {
        CompositePlayer player = startComposite(TestMedia.create(tmp.getRoot(), true, true, 3, gate));
        TestMedia.waitFor(true, () -> player.mcPlayer != null && player.mcPlayer.videoDecoder != null && gate.hasQueuedThreads());
        AbstractVideoDecoder video = player.mcPlayer.videoDecoder;
        gate.release(2);
        TestMedia.waitFor(true, player::isPlaying);

        // isPlaying turns false right after stopPlay; the later permits let the blocked decoder
        // thread run on and finish.
        player.stopPlay(true);
        assertFalse(player.isPlaying());
        gate.release(100);
        TestMedia.waitFor(true, () -> !video.decoding);
    }

    @Test
    public void aSizeChangePostedBeforeTheListenerIsClearedIsDropped() throws Exception {
        CompositePlayer player = new CompositePlayer(RuntimeEnvironment.getApplication());
        player.setPlayListener(recorder);
        player.setSurface(new SurfaceTexture(0), 1080, 960);
        // No config box: a version-1 animation, whose size the decoder tells.
        File noBox = TestFiles.write(tmp.getRoot(), "v1.mp4", TestFiles.box("ftyp", new byte[8]));
        // A box-less file parsed with version 1 allowed and a null license, so the size is left
        // for the decoder to report.
        player.configParser.parseAndCreate(new FileContainer(noBox.getPath()), true, player.videoMode, 0, null);
        // The size change is posted to the main looper rather than sent at once.
        new McListener(player).onSizeChanged(1080, 960);

        player.setPlayListener(null);
        // Idling runs the posted size change after the listener was cleared, so no event must
        // reach the recorder.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void compositeMediaCodecErrorIsReportedAs10011() throws Exception {
        CompositePlayer player = startComposite(TestMedia.create(tmp.getRoot(), false, true, 0, null));
        TestMedia.waitFor(true, () -> events.contains("-10011"));

        // Compared without distinct: -10011 follows 200001 directly, with no info or start event.
        assertEquals(List.of("200001", "-10011"), events);
        assertNull(player.mcPlayer);
    }
}
