/*
 * Starts playback of a CompositePlayer through its mpPlayer as a cancellable task. run discards
 * the task when the file's path differs from playUrl or the task was cancelled. With no surface it
 * marks the player pending and sends event 200002. Otherwise it routes output either to a Surface
 * over the player's SurfaceTexture or to a newly created renderer's surface. It then sets the
 * listener and the loop count and calls start with either playUrl or an assistor's URL.
 * Cancellation is checked again before each stage that touches the surface.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.utils.Log;

public class CompositeStartPlayTask extends CancellableTask {
    public final CompositePlayer player;
    public final FileContainer fileContainer;
    
    public CompositeStartPlayTask(CompositePlayer player,FileContainer fileContainer){
        this.player = player;
        this.fileContainer = fileContainer;
    }
    
    @Override
    public void run() {
        // A changed or null playUrl makes this start stale, so nothing is touched.
        if (!fileContainer.path.equals(player.playUrl)) {
            DebugLog.log(new StringBuilder().append(player).append(" [MP] innerStartPlay non-match url fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MP.VOD.MC");
            return;
        }
        
        if (cancelled) {
            DebugLog.log(new StringBuilder().append(player).append(" [MP] innerStartPlay canceled[1] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MP.VOD.MC");
            return;
        }
        
        if (player.surfaceAvailable) {
            Log.i("TCEffect.MP.VOD.MC",player+" [MP] innerStartPlay SurfaceAvailable startPlay start :" + player.mpPlayer);
            TCEffectPlayerConstant.VideoMode videoMode = player.videoMode;
            
            {
                // VIDEO_MODE_NONE writes frames straight into the player's SurfaceTexture. Every
                // other mode decodes into the renderer's input surface.
                if (videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
                    if (cancelled) {
                        DebugLog.log(new StringBuilder().append(player).append(" [MP] innerStartPlay canceled[2] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MP.VOD.MC");
                        return;
                    }
                    player.mpPlayer.setSurface(new Surface(player.surfaceTexture));
                } else {
                    // Here the renderer is rebuilt on every start, with no check of the config it
                    // was last created for. With a null renderer, mpPlayer gets no new surface in
                    // this branch.
                    if (player.renderer != null) {
                        if (cancelled) {
                            DebugLog.log(new StringBuilder().append(player).append(" [MP] innerStartPlay canceled[3] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MP.VOD.MC");
                            return;
                        }
                        player.renderer.renderCreate(player.videoConfig);
                        player.renderer.postRenderCreate();
                        player.mpPlayer.setSurface(player.renderer.getSurface());
                    }
                }
            }
            
            // This is the last cancel check before the listener and start calls that begin
            // playback.
            if (cancelled) {
                DebugLog.log(new StringBuilder().append(player).append(" [MP] innerStartPlay canceled[4] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MP.VOD.MC");
                return;
            }
            
            // vodListener has to be in place before start so that events from the new playback
            // reach the player.
            player.mpPlayer.listener = player.vodListener;
            String playUrl = player.playUrl;
            AnimConfig config = player.videoConfig;
            // A nonzero assistorType routes playback through an assistor, whose URL replaces playUrl
            // as the data source.
            if (config != null && config.assistorType != 0) {
                // 创建插件实例
                player.playerAssistor = AssistorFactory.create(player.playUrl, config.assistorType, config.assistorParam);
                Log.i("TCEffect.MP.VOD.MC",player+ " [MP] innerStartPlay create player assistor:" + player.playerAssistor);
                playUrl = player.playerAssistor.getPlayUrl();
            }
            
            // 开播
            player.mpPlayer.setLoopCount(player.loopCount);
            // The loop count is already applied at this point. start receives the assistor's URL
            // when an assistor was created above, and playUrl otherwise.
            player.mpPlayer.start(playUrl);
            Log.i("TCEffect.MP.VOD.MC",player+" [MP] innerStartPlay SurfaceAvailable startPlay finish with loopCount:" + player.loopCount + " for "+player.mpPlayer);
        } else {
            // No surface yet: the player is flagged as pending and the listener, if set, gets
            // event 200002. The player is not started.
            CompositePlayer.setPlayPending(player,true);
            if (player.playListener != null) {
                player.playListener.onPlayEvent(player, 200002, null);
            }
        }
    }
}
