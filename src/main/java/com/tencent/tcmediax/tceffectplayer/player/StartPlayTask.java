/*
 * Starts VOD playback for a VodPlayerImpl, reading and writing the player's fields directly. run
 * quits if the player's URL has changed since the task was made, or if the task was cancelled
 * before or after surface setup. If the surface is not ready, it marks play as pending and tells
 * the listener. Otherwise it binds a surface, registers the player as the VOD listener, may swap
 * the URL through an assistor, applies start time and loop count, and starts playback.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.utils.Log;

public class StartPlayTask extends CancellableTask {

    public final VodPlayerImpl player;
    public final FileContainer fileContainer;

    public StartPlayTask(VodPlayerImpl player, FileContainer fileContainer) {
        this.player = player;
        this.fileContainer = fileContainer;
    }

    @Override
    public void run() {
        // A newer start has replaced playUrl, so this task is stale and quits with no log or
        // event. path is never null, since FileContainer's constructor would have thrown.
        if (!fileContainer.path.equals(player.playUrl)) {
            return;
        }
        if (cancelled) {
            DebugLog.log(new StringBuilder().append(player).append(" innerStartPlay canceled[1] fileContainer:").append(fileContainer).append(", mPlayUrl:"), player.playUrl, "TCEffect.VOD");
            return;
        }
        if (!player.surfaceReady) {
            // Surface not ready yet: remember the pending start
            VodPlayerImpl.setPlayPending(player, true);
            ITCEffectPlayListener playListener = player.playListener;
            if (playListener != null) {
                playListener.onPlayEvent(player, 200002, null);
            }
            return;
        }
        // With no video mode, the decoder draws straight onto the SurfaceTexture and bypasses the
        // renderer. In other modes a null renderer leaves the surface unset here.
        if (player.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            player.player.setSurface(new Surface(player.surfaceTexture));
        } else if (player.renderer != null) {
            // The surface is fetched only after both creation steps have run with the current
            // playInfo.
            player.renderer.renderCreate(player.playInfo);
            player.renderer.postRenderCreate();
            player.player.setSurface(player.renderer.getSurface());
        }

        // A cancel that arrives during surface setup stops the task here, before the listener is
        // registered or play begins.
        if (cancelled) {
            DebugLog.log(new StringBuilder().append(player).append(" innerStartPlay canceled[2] fileContainer:").append(fileContainer).append(", mPlayUrl:"), player.playUrl, "TCEffect.VOD");
            return;
        }
        player.player.setVodListener(player);

        String url = player.playUrl;
        AnimConfig playInfo = player.playInfo;

        if (playInfo != null) {
            int assistorType = playInfo.assistorType;
            // Type 0 means no assistor. A nonzero type swaps the URL for the assistor's; with a
            // null playInfo the original URL is played.
            if (assistorType != 0) {
                this.player.playerAssistor = AssistorFactory.create(url, assistorType, playInfo.assistorParam);
                Log.i("TCEffect.VOD", this.player + "innerStartPlay create player assistor");
                url = this.player.playerAssistor.getPlayUrl();
            }
        }

        // Converts milliseconds to seconds, so 2500 ms becomes 2.5 s. A negative startTimeMs skips
        // setting a start time.
        float startTimeSeconds = player.startTimeMs / 1000.0f;
        if (player.startTimeMs >= 0) {
            player.player.setStartTime(startTimeSeconds);
        }
        // Each play gets the whole loop count again; the last play's 6001s used it up.
        player.setLoopCount(player.loopCount);
        player.player.startVodPlay(url);
        DebugLog.log(new StringBuilder().append(player).append("innerStartPlay startVodPlay with startTime:").append(startTimeSeconds).append(" for : "), url, "TCEffect.VOD");
    }
}
