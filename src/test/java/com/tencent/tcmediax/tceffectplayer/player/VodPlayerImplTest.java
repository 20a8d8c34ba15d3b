/*
 * Exercises VodPlayerImpl on a generated mp4 whose duration, size and audio flag are given to
 * Robolectric's metadata retriever shadow, recording every event except progress 2005. The play
 * helper follows startPlay after the licence check: it sets playUrl, calls startPlayInternal with
 * a FileContainer, joins the parse thread if one was started and drains the main looper. It then
 * supplies a surface if none is ready, polls until it is, and advances the main looper 4 s in 200
 * ms steps. Tests check loop events and reported size, audio frames gated by a config key, and
 * startPlay refusals.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.tcmediax.tceffectplayer.TestFiles;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAudioFrameData;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A single player is reused for every play within a test.
     */
    private final VodPlayerImpl player = new VodPlayerImpl(RuntimeEnvironment.getApplication());
    /** Events other than progress, and the anim info of 200004. */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<>());
    private TCEffectAnimInfo animInfo;

    /** A 1 s animation of 540x960 (1080x960 split frames) with a sound track. */
    private String file() throws Exception {
        // The shadow metadata is keyed by this exact path string, so the same url must reach the
        // player.
        String url = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config("[]")).getPath();
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_DURATION, "1000");
        // A 1080-pixel-wide split frame holds two 540-pixel halves, which is why animInfo later
        // reports 540x960.
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_VIDEO_WIDTH, "1080");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_VIDEO_HEIGHT, "960");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_HAS_AUDIO, "yes");
        player.setPlayListener((source, event, param) -> {
            // Event 200004 carries the anim info as the EVT_PARAM1 parcelable.
            if (event == 200004) {
                animInfo = param.getParcelable("EVT_PARAM1");
            }
            if (event != 2005) {
                events.add(event);
            }
        });
        return url;
    }

    /** What startPlay does after the licence check, then the player's time runs for 4 s. */
    private void play(String url) throws Exception {
        player.playUrl = url;
        player.startPlayInternal(new FileContainer(url));
        // The parse thread is only joined when one was started.
        if (player.parseThread != null) {
            player.parseThread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A surface is supplied only when the player is not already ready.
        if (!player.surfaceReady) {
            player.setSurface(new SurfaceTexture(0), 540, 960);
            // Readiness is set asynchronously, so the main looper is idled every 5 ms for up to 5
            // s before the assertion gives up.
            long end = System.currentTimeMillis() + 5000;
            while (!player.surfaceReady && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("surface not ready", player.surfaceReady);
        }
        // 20 steps of 200 ms advance 4 s of looper time, more than three 1 s passes need.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(200, MILLISECONDS);
        }
    }

    /**
     * Every config here uses the TX_LITEAV_SDK codec type and differs only in extended params.
     */
    private static TCEffectConfig config(Map<String, Object> params) {
        return new TCEffectConfig.Builder().setCodecType(TCEffectConfig.CodecType.TX_LITEAV_SDK)
                .setExtendMapParams(params).build();
    }

    @Test
    public void playsThreeTimesBehindTheLicenceCheck() throws Exception {
        String url = file();
        player.setLoopCount(3);
        play(url);

        // Looping goes off at the second 6001, so the third pass ends with 2006.
        assertEquals(List.of(200001, 200002, 2009, 200004, 2003, 6001, 6001, 2006), events);
        // The reported size is half the 1080 frame width by the full 960 height.
        assertEquals(1000, animInfo.duration);
        assertEquals(540, animInfo.width);
        assertEquals(960, animInfo.height);

        // Played again, the loop count holds again.
        events.clear();
        play(url);
        // The second run's expected list has no 200002, yet the loop count of 3 still gives two
        // 6001s and then 2006.
        assertEquals(List.of(200001, 2009, 200004, 2003, 6001, 6001, 2006), events);
    }

    @Test
    public void audioFramesReachTheListenerOnlyWithTheAudioFrameConfig() throws Exception {
        String url = file();
        List<TCEffectAudioFrameData> frames = new ArrayList<>();
        player.setAudioFrameListener(frames::add);
        player.setVideoMode(TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE);
        player.setConfig(config(Map.of()));
        play(url);
        // With VIDEO_MODE_NONE and the default loop count, the expected list holds neither 200004
        // nor 6001, and no frames arrive without the audio frame key.
        assertEquals(List.of(200002, 2009, 2003, 2006), events);
        assertEquals(0, frames.size());

        player.setConfig(config(Map.of(TCEffectConfig.KEY_ENABLE_AUDIO_FRAME_CALLBACK, true)));
        play(url);
        // The whole second of sound, at the default 44100 Hz.
        assertEquals(44100, frames.stream().mapToInt(frame -> frame.nbSamples).sum());
        assertEquals(2, frames.get(0).channels);
    }

    @Test
    public void startPlayRefusesAnEmptyUrlAndTheLicence() throws Exception {
        String url = file();
        List<String> messages = new ArrayList<>();
        // The listener set in file is replaced, so only this list records events from here on.
        player.setPlayListener((source, event, param) -> messages.add(event + " " + param.getString("EVT_PARAM1")));

        assertEquals(-10008, player.startPlay(""));
        assertEquals(-10009, player.startPlay(url));
        shadowOf(Looper.getMainLooper()).idle();
        // A single message shows that the empty-url refusal posts no event, while the licence
        // refusal posts one with its text in EVT_PARAM1.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("-10009 [LITEAV_SDK] License checked failed!"));
    }
}
