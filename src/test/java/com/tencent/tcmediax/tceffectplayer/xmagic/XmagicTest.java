/*
 * Tests the link between the XmagicApi objects registered in TCEffectManager and the helpers that
 * drive them. setUp registers first and tearDown removes both, so a test sees only first unless it
 * adds second. One test uses XmagicReflectHelper for game params and the FenviFen listener. The
 * other drives EffectSender's queue on its handler looper with virtual time, checking that each
 * effect goes out when the previous one's duration ends and that a final "motion" request follows.
 */
package com.tencent.tcmediax.tceffectplayer.xmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectParam;
import com.tencent.tcmediax.tceffectplayer.effect.TCEffectManager;
import com.tencent.xmagic.XmagicApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class XmagicTest {
    private final XmagicApi first = new XmagicApi();
    private final XmagicApi second = new XmagicApi();

    @Before
    public void setUp() {
        TCEffectManager.getInstance().addXmagicObject(first);
    }

    @After
    public void tearDown() {
        TCEffectManager.getInstance().removeXmagicObject(first);
        // Removing second also runs when the test never added it.
        TCEffectManager.getInstance().removeXmagicObject(second);
    }

    private static TCEffectParam effect(String name, int durationMs) {
        TCEffectParam param = new TCEffectParam();
        param.effectName = name;
        param.effectValue = 50;
        // The duration sets how long the sender waits before sending the next queued effect.
        param.playbackDurationInMs = durationMs;
        return param;
    }

    private static List<String> names(XmagicApi api) {
        List<String> names = new ArrayList<>();
        for (XmagicApi.Request request : api.getEffects()) {
            names.add(request.effectName);
        }
        return names;
    }

    // Behind the light-game licence check: what TCEffectPlayer's startGame/setFenviFenListener do next.
    @Test
    public void gameParamAndListenerReachTheLibraryAndEventsReachTheApp() {
        // With no object registered, applyGameParam returns false.
        TCEffectManager.getInstance().removeXmagicObject(first);
        TCEffectParam game = new TCEffectParam();
        game.resourcePath = "/sdcard/game/level1";
        assertFalse(XmagicReflectHelper.applyGameParam(game));
        TCEffectManager.getInstance().addXmagicObject(first);

        assertTrue(XmagicReflectHelper.applyGameParam(game));
        XmagicApi.Request applied = first.getGameParams().get(0);
        assertEquals("/sdcard/game/level1", applied.resourcePath);
        // The helper passes the path through and adds a fromxxtfg entry of "1" to extraInfo.
        assertEquals(Map.of("fromxxtfg", "1"), applied.extraInfo);

        List<String> events = new ArrayList<>();
        assertTrue(XmagicReflectHelper.setFenviFenListener((eventId, msg) -> events.add(eventId + ":" + msg)));
        // A raised event reaches the listener as eventId and msg, here "7:score".
        first.raiseFenviFenEvent(7, "score");
        assertEquals(List.of("7:score"), events);

        assertTrue(XmagicReflectHelper.setFenviFenListener(null));
        // A null listener clears the earlier one, so raising an event now returns false.
        assertFalse(first.raiseFenviFenEvent(8, "ignored"));
    }

    @Test
    public void queuedEffectsAreSentOneAfterAnotherThenTheStopEffect() {
        // With second registered too, every request goes to both objects, which is compared at the
        // end.
        TCEffectManager.getInstance().addXmagicObject(second);
        EffectSender sender = new EffectSender();
        sender.pendingEffects.add(effect("fireworks", 100));
        sender.pendingEffects.add(effect("hearts", 200));
        ShadowLooper looper = shadowOf(sender.handler.getLooper());

        // What TCEffectAnimView does when the head of the queue is due.
        sender.dispatchEffect(new AtomicReference<>(sender.pendingEffects.get(0)));
        assertTrue(sender.sending.get());
        assertEquals(List.of("fireworks"), names(first));

        // 99 ms is short of fireworks' 100 ms, so hearts goes out only at the 100th.
        looper.idleFor(Duration.ofMillis(99));
        assertEquals(List.of("fireworks"), names(first));
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(List.of("fireworks", "hearts"), names(first));

        // Hearts lasts 200 ms: at 199 the sender is still busy, and at 200 the closing "motion"
        // request goes out and sending turns false.
        looper.idleFor(Duration.ofMillis(199));
        assertTrue(sender.sending.get());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(List.of("fireworks", "hearts", "motion"), names(first));
        assertEquals(names(first), names(second));
        assertFalse(sender.sending.get());
        // Ends the sender's looper once the test is done with it.
        sender.handler.getLooper().quitSafely();
    }
}
