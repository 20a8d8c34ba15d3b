/*
 * Checks when the effects queued with startPlay reach the effect library. Each TCEffectParam's
 * playMode picks the player event that releases it, and the test raises those events by calling
 * the view's onPlayEvent directly. sent() reads back, in order, the effect names the XmagicApi
 * received.
 */
package com.tencent.tcmediax.tceffectplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectParam;
import com.tencent.tcmediax.tceffectplayer.effect.TCEffectManager;
import com.tencent.xmagic.XmagicApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Effects queued with a play reach the effect library when the play events say (job J10). */
@RunWith(RobolectricTestRunner.class)
public class EffectPlaybackTest {
    private final XmagicApi api = new XmagicApi();
    private final TCEffectAnimView view = new TCEffectAnimView(RuntimeEnvironment.getApplication());

    /**
     * The manager is a singleton, so without this removal a later test would still find this api
     * registered.
     */
    @After
    public void tearDown() {
        TCEffectManager.getInstance().removeXmagicObject(api);
    }

    /**
     * playbackDurationInMs is fixed at 100 here; only the name, the mode and the advance vary
     * between cases.
     */
    private static TCEffectParam effect(String name, int playMode, int advancedMs) {
        TCEffectParam param = new TCEffectParam();
        param.effectName = name;
        param.playMode = playMode;
        param.advancedPlaybackTimeBeforePlayEnd = advancedMs;
        param.playbackDurationInMs = 100;
        return param;
    }

    private List<String> sent() {
        List<String> names = new ArrayList<>();
        for (XmagicApi.Request request : api.getEffects()) {
            names.add(request.effectName);
        }
        return names;
    }

    private static Bundle progress(int durationMs, int progressMs) {
        Bundle bundle = new Bundle();
        bundle.putInt("EVT_PLAY_DURATION_MS", durationMs);
        bundle.putInt("EVT_PLAY_PROGRESS_MS", progressMs);
        return bundle;
    }

    private void play(TCEffectParam effect) {
        view.startPlay("/sdcard/anim.mp4", Collections.singletonList(effect));
    }

    @Test
    public void eachPlayModeWaitsForItsEvent() {
        TCEffectManager.getInstance().addXmagicObject(api);
        // Progress events (2005) are handled only with progress enabled on the view's config, and
        // play mode 1 below depends on them.
        view.setConfig(new TCEffectConfig.Builder()
                .setExtendMapParams(Collections.singletonMap(TCEffectConfig.KEY_ENABLE_PROGRESS_CALLBACK, true)).build());

        // Mode 2 waits for 2003: a 2006 on its own sends nothing.
        play(effect("atStart", 2, 0));
        view.onPlayEvent(null, 2006, null);
        assertEquals(List.of(), sent());
        view.onPlayEvent(null, 2003, null);
        assertEquals(List.of("atStart"), sent());

        // Mode 0 goes out at 2006. From this play on, each stop-and-play cycle adds one more entry
        // ("motion" here) before the queued effect, so the expected sizes and indices below step
        // by two.
        view.stopPlay(true);
        play(effect("atEnd", 0, 0));
        view.onPlayEvent(null, 2003, null);
        view.onPlayEvent(null, 2006, null);
        assertEquals(List.of("atStart", "motion", "atEnd"), sent());

        // Play mode 1: once progress passes (duration - advance) of a play longer than 2 s.
        view.stopPlay(true);
        play(effect("nearEnd", 1, 1000));
        // With a 1000 ms advance on a 10000 ms play, the send point is 10000 - 1000 = 9000. 8900
        // is too early, and a zero duration sends nothing even at 9500, so the count stays at 4
        // until 9000.
        view.onPlayEvent(null, 2005, progress(10000, 8900));
        view.onPlayEvent(null, 2005, progress(0, 9500));
        assertEquals(4, sent().size());
        view.onPlayEvent(null, 2005, progress(10000, 9000));
        assertEquals("nearEnd", sent().get(4));

        // A play of 2 s or less sends at 99 %, whatever the advance.
        view.stopPlay(true);
        // At 2000 ms the 1500 ms advance is ignored: 99 % of 2000 is 1980, so 1970 sends nothing
        // and 1980 sends.
        play(effect("short", 1, 1500));
        view.onPlayEvent(null, 2005, progress(2000, 1970));
        assertEquals(6, sent().size());
        view.onPlayEvent(null, 2005, progress(2000, 1980));
        assertEquals("short", sent().get(6));

        // With no URL the queue is sent at once.
        view.stopPlay(true);
        // An empty URL counts as no URL, so the effect goes at once, at index 8 after this cycle's
        // extra entry.
        view.startPlay("", Collections.singletonList(effect("now", 0, 0)));
        assertEquals("now", sent().get(8));
    }

    @Test
    public void lightGameCallsAreRefusedByTheLicence() {
        // Each game call returns false and the api records no game parameters, even with an api
        // registered.
        TCEffectManager.getInstance().addXmagicObject(api);
        TCEffectPlayer player = view.getTCEffectPlayer();
        TCEffectParam game = new TCEffectParam();
        game.resourcePath = "/sdcard/game";

        assertFalse(player.setFenviFenListener((eventId, msg) -> { }));
        assertFalse(player.startGame(game));
        assertFalse(player.stopGame());
        assertEquals(List.of(), api.getGameParams());
    }
}
