/*
 * Starts MediaCodec video decoding plus separate audio for an McVodPlayerImpl as a cancellable
 * task. run returns when the file path no longer matches playUrl, then checks cancellation.
 * Without a surface it flags a pending start and sends event 200002. Otherwise it gives
 * player.decoder an output surface, sets the decoder's listener, picks playUrl or an assistor's
 * URL, and starts the decoder. The audio player starts only if the decoder start succeeded.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.decode.AudioPlayer;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.utils.Log;

public class McStartPlayTask extends CancellableTask{
    
    public final McVodPlayerImpl player;
    public final FileContainer fileContainer;
    
    public McStartPlayTask(McVodPlayerImpl player,FileContainer fileContainer){
        this.player = player;
        this.fileContainer = fileContainer;
    }
    
    @Override
    public void run() {
        // This mismatch returns without any log, whereas the other start tasks log it.
        if (!fileContainer.path.equals(player.playUrl)) {
            return;
        }
        
        // 取消状态在开始时读取, 用于前三次检查
        boolean cancelledAtStart = cancelled;
        if (cancelledAtStart) {
            DebugLog.log(new StringBuilder().append(player).append(" innerStartPlay canceled[1] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MC.VOD");
            return;
        }
        
        if (player.surfaceAvailable) {
            TCEffectPlayerConstant.VideoMode videoMode = player.videoMode;
            
            // VIDEO_MODE_NONE puts a Surface over the player's SurfaceTexture directly into the
            // decoder's surface field.
            if (videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
                if (cancelledAtStart) {
                    DebugLog.log(new StringBuilder().append(player).append(" innerStartPlay canceled[2] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MC.VOD");
                    return;
                }
                
                Surface surface = new Surface(player.surfaceTexture);
                player.decoder.surface = surface;
            } else {
                // The renderer is rebuilt on every start, and its input surface becomes the
                // decoder's output. A null renderer leaves decoder.surface as it was.
                if (player.renderer != null) {
                    if (cancelledAtStart) {
                        DebugLog.log(new StringBuilder().append(player).append(" innerStartPlay canceled[3] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MC.VOD");
                        return;
                    }
                    player.renderer.renderCreate(player.videoConfig);
                    player.renderer.postRenderCreate();
                    Surface surface = player.renderer.getSurface();
                    player.decoder.surface = surface;
                }
            }
            
            // This check reads the live field, so a cancel that arrives during surface setup is
            // caught here, before the decoder starts.
            if (cancelled) {
                DebugLog.log(new StringBuilder().append(player).append(" innerStartPlay canceled[4] fileContainer:").append(fileContainer).append(", mPlayUrl:"),player.playUrl, "TCEffect.MC.VOD");
                return;
            }
            
            player.decoder.listener = player.mcListener;
            String playUrl = player.playUrl;
            // assistorType stays 0 for a null config, so no assistor is created in that case.
            int assistorType = 0;
            AnimConfig config = player.videoConfig;
            if (player.videoConfig != null) {
                assistorType = config.assistorType;
            }
            
            // A nonzero assistorType makes the assistor's URL, instead of playUrl, the source for
            // both decoder and audio.
            if (assistorType != 0) {
                Log.i("TCEffect.MC.VOD","innerStartPlay create player assistor");
                player.playerAssistor = AssistorFactory.create(player.playUrl, assistorType,config.assistorParam);
                playUrl = player.playerAssistor.getPlayUrl();
            }
            
            // Read before the decoder starts: a decoder error clears player.audioPlayer on the
            // decode thread.
            AudioPlayer audioPlayer = player.audioPlayer;
            // A negative return ends the task before audio, so audio is never started without
            // video.
            int ret = player.decoder.startDecode(playUrl);
            if (ret < 0) {
                Log.e("TCEffect.MC.VOD","VideoPlayer start failed : " + ret);
                return;
            }
            
            // An audio failure is only logged, and nothing started above is stopped.
            ret = audioPlayer.startPlay(playUrl);
            if (ret < 0) {
                Log.e("TCEffect.MC.VOD","AudioPlayer start failed : " + ret);
            }
        }else{
            // No surface: the start is marked pending on the player and event 200002 is sent to
            // the listener, if one is set.
            McVodPlayerImpl.setStartPending(player,true);
            if (player.playListener != null) {
                player.playListener.onPlayEvent(player, 200002, null);
            }
        }
    }
}
