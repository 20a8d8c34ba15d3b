/*
 * Checks how TCEffectPlayer picks and sets up its inner EffectPlayer, read through
 * getPluginManager().host. Settings made before startPlay are recorded and applied to the player
 * that startPlay builds, even when the licence then refuses the play. A player is kept across
 * plays while the config's codec and the resolved anim type stay the same. Out-of-range setter
 * values are dropped.
 */
package com.tencent.tcmediax.tceffectplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.TestFiles;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant.VideoMode;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.impl.PlayerImpl;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.player.CompositePlayer;
import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;
import com.tencent.tcmediax.tceffectplayer.player.MixPlayerHost;
import com.tencent.tcmediax.tceffectplayer.player.VodPlayerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCEffectPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final TCEffectPlayer effectPlayer = new TCEffectPlayer(context);

    /**
     * The inner player is replaced whenever startPlay needs a different kind, so each test reads
     * it again after each startPlay.
     */
    private EffectPlayer inner() {
        return effectPlayer.getPluginManager().host;
    }

    private static TCEffectConfig config(TCEffectConfig.CodecType codec, TCEffectConfig.AnimType anim) {
        return new TCEffectConfig.Builder().setCodecType(codec).setAnimType(anim).build();
    }

    @Test
    public void recordedSettingsReachTheNewPlayer() throws Exception {
        String url = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config("[]")).getPath();
        TCEffectAnimView view = new TCEffectAnimView(context);
        TCEffectConfig config = config(TCEffectConfig.CodecType.TC_MPLAYER, TCEffectConfig.AnimType.AUTO);
        ITCEffectPlayListener listener = (player, event, param) -> { };
        effectPlayer.setConfig(config);
        effectPlayer.setAnimView(view);
        effectPlayer.setPlayListener(listener);
        effectPlayer.setVideoMode(VideoMode.VIDEO_MODE_NONE);
        effectPlayer.setLoopCount(3);
        effectPlayer.setMute(true);
        // -90 reaches the player as 270, the same rotation expressed as a non-negative angle.
        effectPlayer.setRenderRotation(-90);
        effectPlayer.setRenderMode(2);
        effectPlayer.setRate(2f);
        // setDuration after setRate drops the rate and keeps only the duration.
        effectPlayer.setDuration(1000);

        // The licence check refuses the play, but the player is built and set up first.
        assertEquals(-10009, effectPlayer.startPlay(url));
        CompositePlayer player = (CompositePlayer) inner();
        assertSame(config, player.effectConfig);
        assertSame(view, player.animView);
        // The player gets a PlayerImpl wrapper as its listener, not the app's listener itself;
        // this wrapper is what turns the anim info below into a rate.
        assertTrue(player.playListener instanceof PlayerImpl);
        assertEquals(VideoMode.VIDEO_MODE_NONE, player.videoMode);
        assertEquals(3, player.loopCount);
        assertTrue(player.muted);
        assertEquals(270, player.renderRotation);
        assertEquals(2, player.renderMode);
        // The duration, set after the rate, replaces it: it becomes a rate once the animation's
        // own duration is known.
        assertEquals(0f, player.playRate, 0f);
        // The anim info's 3000 against the recorded 1000 gives the rate 3000 / 1000 = 3.
        player.playListener.onPlayEvent(player, 200004,
                BitmapDescriber.AnimInfoUtils.toBundle(new TCEffectAnimInfo(1, 3000, 540, 960, 0, null)));
        assertEquals(3f, player.playRate, 0.001f);

        // A setting made after startPlay reaches the current player at once.
        effectPlayer.setLoopCount(1);
        assertEquals(1, player.loopCount);
    }

    @Test
    public void aPlayerIsReusedUntilTheConfigOrTheAnimTypeChanges() throws Exception {
        // Three files: two MP4s with the same config, and a file starting with "PAG" that AUTO
        // resolves to a different anim type.
        String mp4 = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config("[]")).getPath();
        String mp4b = TestFiles.mp4(folder.getRoot(), "b.mp4", TestFiles.config("[]")).getPath();
        String pag = TestFiles.write(folder.getRoot(), "c.tcmp4", "PAG{}".getBytes(StandardCharsets.US_ASCII)).getPath();
        // TX_LITEAV_SDK with AUTO builds a VodPlayerImpl for an MP4.
        effectPlayer.setConfig(config(TCEffectConfig.CodecType.TX_LITEAV_SDK, TCEffectConfig.AnimType.AUTO));
        effectPlayer.startPlay(mp4);
        EffectPlayer first = inner();
        assertTrue(first instanceof VodPlayerImpl);

        // A different url with an unchanged config keeps the same player.
        effectPlayer.startPlay(mp4b);
        assertSame(first, inner());
        // The same config again, or one differing in other ways only, changes nothing.
        effectPlayer.setConfig(config(TCEffectConfig.CodecType.TX_LITEAV_SDK, TCEffectConfig.AnimType.AUTO));
        effectPlayer.startPlay(mp4);
        assertSame(first, inner());

        // AUTO resolved from a composition file: another anim type, another player.
        effectPlayer.startPlay(pag);
        assertTrue(inner() instanceof MixPlayerHost);

        // Changing the codec to TC_MPLAYER and the anim type to MP4 builds a CompositePlayer.
        effectPlayer.setConfig(config(TCEffectConfig.CodecType.TC_MPLAYER, TCEffectConfig.AnimType.MP4));
        effectPlayer.startPlay(mp4);
        assertTrue(inner() instanceof CompositePlayer);
    }

    @Test
    public void settersIgnoreValuesOutOfRange() throws Exception {
        String url = TestFiles.mp4(folder.getRoot(), "a.mp4", TestFiles.config("[]")).getPath();
        effectPlayer.setConfig(config(TCEffectConfig.CodecType.TX_LITEAV_SDK, TCEffectConfig.AnimType.MP4));
        effectPlayer.setStartTime(500);
        // -1 is rejected, so the earlier 500 is what reaches the player.
        effectPlayer.setStartTime(-1);
        effectPlayer.startPlay(url);
        VodPlayerImpl player = (VodPlayerImpl) inner();
        assertEquals(500, player.startTimeMs);

        // A rate set after a duration drops it: a later anim info sets no rate. A rate of 0 or
        // less is ignored.
        TCEffectPlayer another = new TCEffectPlayer(context);
        another.setDuration(1000);
        another.setRate(1.5f);
        another.setRate(0f);
        another.setRate(-1f);
        // Since the rate came after the duration, 1.5 reaches the player at once; the zero and
        // negative rates left it unchanged.
        another.startPlay(url);
        CompositePlayer composite = (CompositePlayer) another.getPluginManager().host;
        assertEquals(1.5f, composite.playRate, 0f);
        composite.playListener.onPlayEvent(composite, 200004,
                BitmapDescriber.AnimInfoUtils.toBundle(new TCEffectAnimInfo(1, 3000, 540, 960, 0, null)));
        // With no duration recorded, the anim info's 3000 does not produce a new rate.
        assertEquals(1.5f, composite.playRate, 0f);
    }
}
