/*
 * Starts MediaCodec-based playback for a CompositePlayer as a cancellable task. run first drops
 * the task if the file's path no longer equals the player's playUrl, or if the task was cancelled.
 * It then branches on surfaceAvailable. With no surface it marks the player as pending and sends
 * event 200002 to the play listener. Otherwise it attaches an output surface, wires the listeners,
 * optionally swaps in an assistor URL, and restarts mcPlayer with a new decoder and a new audio
 * player. The cancelled flag is re-read before each setup stage, so a cancel stops the work at the
 * next check instead of in the middle of a call.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.view.Surface;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.decode.AudioPlayer;
import com.tencent.tcmediax.tceffectplayer.decode.HardwareVideoDecoder;
import com.tencent.tcmediax.tceffectplayer.decode.MediaCodecPlayer;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.utils.Log;

public class CompositeMcStartPlayTask extends CancellableTask{
    
    /**
     * Shared player state: run reads its playUrl, surface, renderer, mode and config, and writes
     * its pending flag, its assistor and the setup of its mcPlayer.
     */
    public final CompositePlayer player;
    public final FileContainer fileContainer;
    
    public CompositeMcStartPlayTask(CompositePlayer player,FileContainer fileContainer){
        this.player = player;
        this.fileContainer = fileContainer;
    }
    
    @Override
    public void run() {
        // A newer request that changed playUrl turns this task into a no-op. A null playUrl never
        // equals the path, so the task also exits in that case.
        if (!fileContainer.path.equals(player.playUrl)) {
            DebugLog.log(new StringBuilder().append(player).append(" [MC] innerStartPlayForMC playInfo not match! mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
            return;
        }
        if (cancelled) {
            DebugLog.log(new StringBuilder().append(player).append(" [MC] innerStartPlayForMC canceled[1] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
            return;
        }
        // Nothing can be decoded without an output surface, so the else branch only records a
        // pending start.
        if (player.surfaceAvailable) {
            Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC SurfaceAvailable MC startPlay start "+player.mcPlayer);
            MediaCodecPlayer mcPlayer = player.mcPlayer;
            // The task returns without setting the pending flag, so this start is dropped.
            if(mcPlayer == null){
                Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC bad MCPlayer");
                return;
            }
            // VIDEO_MODE_NONE bypasses the renderer. Frames go straight into a Surface that wraps
            // the player's SurfaceTexture, and that Surface is stored on both mcPlayer and its
            // current decoder.
            if (player.videoMode== TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
                Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC SurfaceAvailable for VIDEO_MODE_NONE "+mcPlayer);
                if (cancelled) {
                    DebugLog.log(new StringBuilder().append(player).append(" [MC] innerStartPlayForMC canceled[2] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
                    return;
                }
                Surface surface = new Surface(player.surfaceTexture);
                mcPlayer.surface = surface;
                if(mcPlayer.videoDecoder != null){
                    mcPlayer.videoDecoder.surface = surface;
                }
            } else {
                if (player.renderer != null) {
                    // This is a reference comparison. The renderer is rebuilt only when it was
                    // created for a different AnimConfig object, so a replay with the same config
                    // reuses it. A null renderer leaves the surface untouched in this branch.
                    if (player.renderer.inputConfig != player.videoConfig) {
                        Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC SurfaceAvailable for Render renderCreate "+mcPlayer);
                        player.renderer.renderCreate(player.videoConfig);
                        player.renderer.postRenderCreate();
                    }
                    if (cancelled) {
                        DebugLog.log(new StringBuilder().append(player).append(" [MC] innerStartPlayForMC canceled[3] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
                        return;
                    }
                    mcPlayer.setSurface(player.renderer.getSurface());
                }
            }
            Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC SurfaceAvailable for Render setSurface "+mcPlayer);
            if (cancelled) {
                DebugLog.log(new StringBuilder().append(player).append(" [MC] innerStartPlayForMC canceled[4] mPlayUrl:").append(player.playUrl).append(", fileContainer:"),fileContainer, "TCEffect.MP.VOD.MC");
                return;
            }
            // The listeners are set before the restart below, so callbacks from the new decode
            // reach player.mcListener.
            mcPlayer.listener = player.mcListener;
            if (mcPlayer.videoDecoder != null) {
                mcPlayer.videoDecoder.listener = mcPlayer.decoderListener;
            }
            // 重设循环
            mcPlayer.setLoopCount(player.loopCount);
            
            // 配置了插件时, 使用插件的播放地址
            String playUrl = player.playUrl;
            AnimConfig config = player.videoConfig;
            // An assistor is created only for a non-null config with a nonzero assistorType. It
            // replaces any earlier player.playerAssistor, and its URL is then used by both the
            // video decoder and the audio player below.
            if (player.videoConfig != null && player.videoConfig.assistorType != 0) {
                // 创建插件实例
                player.playerAssistor = AssistorFactory.create(player.playUrl, config.assistorType, config.assistorParam);
                Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC create player assistor:" + player.playerAssistor);
                playUrl = player.playerAssistor.getPlayUrl();
            }
            
            //START TO PLAY
            {
                // Stopping first ends whatever mcPlayer was playing. The decoder and the audio
                // player are then replaced with new instances instead of being reused.
                mcPlayer.stop();
                Log.i("TCEffect.MCPlayer",mcPlayer+" start playPath:"+playUrl);
                mcPlayer.videoDecoder = new HardwareVideoDecoder();
                mcPlayer.videoDecoder.listener = mcPlayer.decoderListener;
                
                mcPlayer.audioPlayer = new AudioPlayer();
                // Mute and loop count are read back from mcPlayer's own fields and re-applied, so
                // they carry over to the new instances.
                mcPlayer.setMute(mcPlayer.mute);
                mcPlayer.setLoopCount(mcPlayer.loopCount);
                // A surface kept in mcPlayer.surface is applied again so the new decoder has it
                // before decoding starts. If it is null, no output surface is set here.
                if(mcPlayer.surface != null){
                    mcPlayer.setSurface(mcPlayer.surface);
                }
                // Audio is attempted only when the video start returned 0 or more. A failed audio
                // start is only logged as a warning and does not stop the video.
                int ret = mcPlayer.videoDecoder.startDecode(playUrl);
                if (ret < 0) {
                    Log.e("TCEffect.MCPlayer",mcPlayer+" MCPlayer VideoDecoder start failed with : " + ret);
                } else {
                    // audioPlayer was assigned a few lines above, so null here means it was
                    // cleared after that assignment.
                    if(mcPlayer.audioPlayer != null){
                        int audioRet = mcPlayer.audioPlayer.startPlay(playUrl);
                        if (audioRet < 0) {
                            Log.w("TCEffect.MCPlayer",
                                    mcPlayer+" MCPlayer AudioPlayer start failed with : " + audioRet);
                        }
                    }else{
                        Log.w("TCEffect.MCPlayer",mcPlayer+" MCPlayer AudioPlayer start failed because stop already");
                    }
                }
                // The video result is checked again outside the if/else so the task returns before
                // it logs the finish line.
                if (ret < 0) {
                    Log.e("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC VideoPlayer start failed : " + ret+" with:"+mcPlayer);
                    return;
                }
            }
            Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC SurfaceAvailable MC startPlay finish with loopCount:" + player.loopCount + " for "+mcPlayer);
        }else{
            // Records the start as pending on the player and reports event 200002 to the play
            // listener, if one is set. No decoding is attempted.
            CompositePlayer.setPlayPending(player,true);
            Log.i("TCEffect.MP.VOD.MC",player+" [MC] innerStartPlayForMC Surface not available,so need surface : " + player.playListener);
            if (player.playListener != null) {
                player.playListener.onPlayEvent(player, 200002, null);
            }
        }
    }
}
