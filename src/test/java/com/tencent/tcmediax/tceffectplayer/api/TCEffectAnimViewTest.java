/*
 * Drives TCEffectAnimView under Robolectric with a Recorder as its listener. It covers the licence
 * refusal of startPlay, the rule that only the view's own config forwards progress events, and a
 * full two-loop play on the shadow MediaPlayer. runUntil idles the main looper in a loop so that
 * posted listener calls run. The last test repeats by hand the steps startPlay takes after its
 * licence check, so parsing, view setup and playback happen even though the licence refuses the
 * play.
 */
package com.tencent.tcmediax.tceffectplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.tcmediax.tceffectplayer.TestFiles;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.TCEffectTextureView;
import com.tencent.tcmediax.tceffectplayer.player.CompositePlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TCEffectAnimViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What an app's listener sees: events, and "start", "end", "error <code>". */
    static class Recorder implements TCEffectAnimView.IAnimPlayListener {
        /**
         * Synchronized because the test thread reads the list while listener calls may add to it
         * from elsewhere.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onPlayStart() {
            seen.add("start");
        }

        @Override
        public void onPlayEvent(int event, Bundle param) {
            seen.add(String.valueOf(event));
        }

        @Override
        public void onPlayEnd() {
            seen.add("end");
        }

        @Override
        public void onPlayError(int errorCode) {
            seen.add("error " + errorCode);
        }
    }

    /**
     * Idles the main looper every 5 ms so posted callbacks run. It fails with "timed out" if done
     * is still false after 5 s; the condition is checked once more after the loop.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private TCEffectAnimView newView(Recorder recorder) {
        // The view is hosted in a set-up Activity so it is attached and can add the child texture
        // view checked later.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TCEffectAnimView view = new TCEffectAnimView(activity);
        activity.setContentView(view);
        view.setPlayListener(recorder);
        return view;
    }

    @Test
    public void startPlayIsRefusedByTheLicence() throws Exception {
        Recorder recorder = new Recorder();
        TCEffectAnimView view = newView(recorder);
        view.setConfig(new TCEffectConfig.Builder().build());
        String url = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config("[]")).getPath();

        // The refusal code comes back from startPlay at once, but the listener's error arrives
        // later through the main looper.
        assertEquals(-10009, view.startPlay(url));
        runUntil(() -> recorder.seen.contains("error -10009"));
        assertFalse(view.isPlaying());
    }

    @Test
    public void progressIsNotForwardedWithoutTheViewsConfig() {
        Recorder recorder = new Recorder();
        TCEffectAnimView view = newView(recorder);
        // The app enables progress on the player only; the view has no config of its own.
        view.getTCEffectPlayer().setConfig(new TCEffectConfig.Builder()
                .setExtendMapParams(java.util.Map.of(TCEffectConfig.KEY_ENABLE_PROGRESS_CALLBACK, true)).build());
        // The player's config enables progress, but the view has no config of its own, so this
        // 2005 is not passed on and nothing is recorded.
        view.onPlayEvent(null, 2005, new Bundle());
        assertTrue(recorder.seen.isEmpty());
    }

    @Test
    public void mediaPlayerPlaysTheAnimationTwiceBehindTheLicenceCheck() throws Exception {
        Recorder recorder = new Recorder();
        TCEffectAnimView view = newView(recorder);
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put(TCEffectConfig.KEY_ENABLE_PROGRESS_CALLBACK, true);
        params.put(TCEffectConfig.KEY_PROGRESS_CALLBACK_INTERVAL_MS, 100);
        view.setConfig(new TCEffectConfig.Builder().setExtendMapParams(params).build());
        // Two loops: the first must finish without "end", and the second with it.
        view.setLoopCount(2);
        String url = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config("[]")).getPath();
        // Shadow media lasting 1000 ms, with rendering-start info 10 ms in. It is registered for
        // this url's data source so the MediaPlayer created later plays it.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // The licence refuses this call, but it still builds the CompositePlayer read on the next
        // line.
        view.startPlay(url);
        CompositePlayer player = (CompositePlayer) view.getTCEffectPlayer().getPluginManager().host;

        // What startPlay does after the licence check.
        player.lastPlayUrl = player.playUrl;
        // lastPlayUrl is set first so it keeps the previous url before playUrl is replaced.
        player.playUrl = url;
        player.startParseConfig(new FileContainer(url));
        // join waits for the config parse on its own thread. 200001 and 200002 then arrive through
        // the main looper, together with the texture view as the view's second child.
        player.configThread.join();
        runUntil(() -> recorder.seen.contains("200002") && view.getChildCount() == 2);
        assertTrue(recorder.seen.contains("200001"));
        TCEffectTextureView textureView = (TCEffectTextureView) view.getChildAt(1);
        // No real window supplies a surface, so one is handed over here; onSurfaceTextureAvailable
        // is what brings up the media player.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surfaceTexture);
        view.onSurfaceTextureAvailable(surfaceTexture, 540, 960);
        runUntil(() -> player.mpPlayer.mediaPlayer != null);
        assertNotNull(player.renderer);

        // 20 ms of looper time passes the 10 ms rendering-start info: start is reported, and
        // 200004 comes directly before 2003.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(recorder.seen.contains("start"));
        assertEquals(recorder.seen.indexOf("200004") + 1, recorder.seen.indexOf("2003"));
        // 1.5 s covers the first 1000 ms loop and part of the second: progress ticks at the 100 ms
        // interval have come, but end has not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(recorder.seen.contains("2005"));
        assertFalse("plays a second time", recorder.seen.contains("end"));
        // Another second finishes the second loop. 2006 comes only once for the whole play, with
        // the last 2005 directly before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(recorder.seen.toString(), recorder.seen.contains("end"));
        assertEquals(1, Collections.frequency(recorder.seen, "2006"));
        assertEquals("the last tick comes before the end", recorder.seen.indexOf("2006") - 1, recorder.seen.lastIndexOf("2005"));
        assertFalse(view.isPlaying());
    }
}
