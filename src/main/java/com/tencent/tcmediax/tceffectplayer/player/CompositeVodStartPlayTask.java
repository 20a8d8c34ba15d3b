/*
 * Starts playback for a CompositePlayer through its vodPlayer as a cancellable task. run exits on
 * a stale path or on cancellation. Without a surface it records a pending start and sends event
 * 200002. Otherwise it binds a surface, either directly on the SurfaceTexture or as the renderer's
 * input, and registers the player as the VOD listener. It then resolves the URL through an
 * optional assistor and starts playback. Looping and remainLoopCount are set just before the start
 * call.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.utils.Log;

/**
 * Same start sequence as CompositeStartPlayTask, but it drives vodPlayer and handles repeats
 * through setLoop and remainLoopCount.
 */
public class CompositeVodStartPlayTask extends CancellableTask {
    
    public final CompositePlayer player;
    public final FileContainer fileContainer;
    
    public CompositeVodStartPlayTask(CompositePlayer player,FileContainer fileContainer){
        this.player = player;
        this.fileContainer = fileContainer;
    }
    
    @Override
    public void run() {
        // Only the request whose path still matches playUrl may start. A null playUrl never
        // matches.
        if (!fileContainer.path.equals(player.playUrl)) {
            DebugLog.log(new StringBuilder().append(player).append(" [VOD] innerStartPlayForVOD playInfo not match! mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
            return;
        }
        if (cancelled) {
            DebugLog.log(new StringBuilder().append(player).append(" [VOD] innerStartPlayForVOD canceled[1] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
            return;
        }
        if (player.surfaceAvailable) {
            // A missing vodPlayer ends the task without setting the pending flag, so this start is
            // dropped.
            if (player.vodPlayer == null) {
                Log.i("TCEffect.MP.VOD.MC",player +" [VOD] innerStartPlayForVOD bad vod player");
                return;
            }
            if (player.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
                Log.i("TCEffect.MP.VOD.MC",player +" [VOD] innerStartPlayForVOD SurfaceAvailable for VIDEO_MODE_NONE");
                if (cancelled) {
                    DebugLog.log(new StringBuilder().append(player).append(" [VOD] innerStartPlayForVOD canceled[2] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
                    return;
                }
                player.vodPlayer.setSurface(new Surface(player.surfaceTexture));
            } else {
                if (player.renderer != null) {
                    // The renderer is recreated only when its inputConfig is a different object
                    // from videoConfig. Otherwise the existing renderer and its surface are
                    // reused.
                    if (player.renderer.inputConfig != player.videoConfig) {
                        Log.i("TCEffect.MP.VOD.MC",player +" [VOD] innerStartPlayForVOD SurfaceAvailable for Render renderCreate");
                        player.renderer.renderCreate(player.videoConfig);
                        player.renderer.postRenderCreate();
                    }
                    // This check runs after any renderer rebuild and before the surface is handed
                    // to vodPlayer.
                    if (cancelled) {
                        DebugLog.log(new StringBuilder().append(player).append(" [VOD] innerStartPlayForVOD canceled[3] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
                        return;
                    }
                    Log.i("TCEffect.MP.VOD.MC",player+" [VOD] innerStartPlayForVOD SurfaceAvailable for Render setSurface");
                    player.vodPlayer.setSurface(player.renderer.getSurface());
                }
            }
            
            if (cancelled) {
                DebugLog.log(new StringBuilder().append(player).append(" [VOD] innerStartPlayForVOD canceled[4] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
                return;
            }
            // The CompositePlayer itself receives the VOD callbacks.
            player.vodPlayer.setVodListener(player);
            String playUrl = player.playUrl;
            AnimConfig config = player.videoConfig;
            // A nonzero assistorType on a non-null config creates an assistor on the player. Its
            // URL then replaces playUrl as the source passed to startVodPlay.
            if (config != null && config.assistorType != 0) {
                player.playerAssistor = AssistorFactory.create(player.playUrl, config.assistorType,config.assistorParam);
                Log.i("TCEffect.MP.VOD.MC",player +" [VOD] innerStartPlayForVOD create player assistor:" + player.playerAssistor);
                playUrl = player.playerAssistor.getPlayUrl();
            }
            // Any loopCount other than 1 turns looping on. remainLoopCount counts the repeats
            // after the first pass. For example, loopCount 3 gives 2 and loopCount 1 gives 0,
            // while 0 or a negative count means unbounded and is stored as Integer.MAX_VALUE - 1.
            player.vodPlayer.setLoop(player.loopCount != 1);
            player.remainLoopCount = player.loopCount <= 0 ? Integer.MAX_VALUE - 1 : player.loopCount - 1;
            //START TO PLAY
            player.vodPlayer.startVodPlay(playUrl);
            Log.i("TCEffect.MP.VOD.MC",player + " [VOD] innerStartPlayForVOD SurfaceAvailable VOD startPlay finish with loopCount:" + player.loopCount);
        } else {
            // With no surface the start is flagged as pending on the player and event 200002 goes
            // to the listener, if set. vodPlayer is not touched.
            CompositePlayer.setPlayPending(player,true);
            Log.i("TCEffect.MP.VOD.MC",player+ " [VOD] innerStartPlayForVOD Surface not available,so need surface : " + player.playListener);
            if (player.playListener != null) {
                player.playListener.onPlayEvent(player, 200002, null);
            }
        }
    }
}
