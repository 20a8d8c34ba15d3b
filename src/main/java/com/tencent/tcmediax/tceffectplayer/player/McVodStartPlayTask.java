/*
 * Starts VOD playback for an McVodPlayerImpl through its vodPlayer as a cancellable task. run
 * exits when the file path no longer equals playUrl or the task was already cancelled. Without a
 * surface it flags a pending start and sends event 200002. Otherwise it attaches either a Surface
 * over the SurfaceTexture or the renderer's input surface, registers the player as the VOD
 * listener, sets looping and remainLoopCount, and starts playback on playUrl or an assistor's URL.
 * Cancellation is rechecked before the surface is attached and once more before playback setup.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;
import com.tencent.tcmediax.utils.Log;

public class McVodStartPlayTask extends CancellableTask{
    
    public final McVodPlayerImpl player;
    public final FileContainer fileContainer;
    
    public McVodStartPlayTask(McVodPlayerImpl player,FileContainer fileContainer){
        this.player = player;
        this.fileContainer = fileContainer;
    }
    
    @Override
    public void run() {
        // A stale request is logged with the file's path and dropped. A null playUrl never
        // matches.
        if (!fileContainer.path.equals(player.playUrl)) {
            DebugLog.log(StringBuilderUtil.newStringBuilder("innerStartPlayForVOD playInfo not match! mPlayUrl:").append(player.playUrl).append(", fileContainer:"), fileContainer.path, "TCEffect.MC.VOD");
            return;
        }
        // 取消状态在开始时读取, 用于 cancel[1]
        boolean cancelledAtStart = cancelled;
        if (cancelledAtStart) {
            DebugLog.log(StringBuilderUtil.newStringBuilder("innerStartPlayForVOD playInfo cancel[1] mPlayUrl:").append(player.playUrl).append(", fileContainer:"), fileContainer.path, "TCEffect.MC.VOD");
            return;
        }
        if (player.surfaceAvailable) {
            // VIDEO_MODE_NONE skips the renderer and hands vodPlayer a Surface over the player's
            // SurfaceTexture.
            if (player.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
                Log.i("TCEffect.MC.VOD","innerStartPlayForVOD SurfaceAvailable for VIDEO_MODE_NONE");
                if (cancelled) {
                    DebugLog.log(StringBuilderUtil.newStringBuilder("innerStartPlayForVOD playInfo cancel[2] mPlayUrl:").append(player.playUrl).append(", fileContainer:"), fileContainer.path, "TCEffect.MC.VOD");
                    return;
                }
                player.vodPlayer.setSurface(new Surface(player.surfaceTexture));
            } else {
                // In this task cancellation is checked before the renderer is touched, so a
                // cancelled task never rebuilds it.
                if (player.renderer != null) {
                    if (cancelled) {
                        DebugLog.log(StringBuilderUtil.newStringBuilder("innerStartPlayForVOD playInfo cancel[3] mPlayUrl:").append(player.playUrl).append(", fileContainer:"), fileContainer.path, "TCEffect.MC.VOD");
                        return;
                    }
                    // The renderer is recreated only when it was built for a different AnimConfig
                    // object. Otherwise its current surface is reused.
                    if (player.renderer.inputConfig != player.videoConfig) {
                        Log.i("TCEffect.MC.VOD","innerStartPlayForVOD SurfaceAvailable for Render renderCreate");
                        player.renderer.renderCreate(player.videoConfig);
                        player.renderer.postRenderCreate();
                    }
                    Log.i("TCEffect.MC.VOD","innerStartPlayForVOD SurfaceAvailable for Render setSurface");
                    player.vodPlayer.setSurface(player.renderer.getSurface());
                }
            }
            
            // This check reads the live field, so a cancel during surface setup stops the task
            // before any listener or loop state changes.
            if (cancelled) {
                DebugLog.log(StringBuilderUtil.newStringBuilder("innerStartPlayForVOD playInfo cancel[4] mPlayUrl:").append(player.playUrl).append(", fileContainer:"), fileContainer.path, "TCEffect.MC.VOD");
                return;
            }
            player.vodPlayer.setVodListener(player);
            // Looping is on for every loopCount except 1. remainLoopCount holds the repeats after
            // the first pass. For example, loopCount 4 gives 3 and loopCount 1 gives 0, while 0 or
            // below becomes Integer.MAX_VALUE - 1.
            player.vodPlayer.setLoop(player.loopCount != 1);
            player.remainLoopCount = player.loopCount <= 0 ? Integer.MAX_VALUE - 1 : player.loopCount - 1;
            String playUrl = player.playUrl;
            // Stays false unless a config exists with a nonzero assistorType. Only then is an
            // assistor created and its URL used as the data source.
            boolean enablePlayer = false;
            AnimConfig config = player.videoConfig;
            if (config != null) {
                // 插件方案初始化
                if (config.assistorType == 0) {
                    enablePlayer = false;
                } else {
                    enablePlayer = true;
                }
            }
            
            // The assistor is stored on the player, and its URL replaces playUrl for startVodPlay.
            if (enablePlayer && config != null) {
                player.playerAssistor = AssistorFactory.create(player.playUrl, config.assistorType,config.assistorParam);
                Log.i("TCEffect.MC.VOD","innerStartPlayForVOD create player assistor");
                playUrl = player.playerAssistor.getPlayUrl();
            }
            //START TO PLAY
            player.vodPlayer.startVodPlay(playUrl);
            Log.i("TCEffect.MC.VOD","innerStartPlayForVOD SurfaceAvailable VOD startPlay finish with loopCount:"+player.loopCount+", remainLoopCount:"+player.remainLoopCount);
        } else {
            // No surface: the start is recorded as pending and the listener, if set, gets event
            // 200002. vodPlayer is not touched.
            McVodPlayerImpl.setStartPending(player,true);
            Log.i("TCEffect.MC.VOD","innerStartPlayForVOD Surface not available,so need surface : " + player.playListener);
            if (player.playListener != null) {
                player.playListener.onPlayEvent(player, 200002, null);
            }
        }
    }
}
