/*
 * Receives the MC decoder's callbacks for a CompositePlayer and turns them into listener events,
 * reading and updating the player's renderer, config parser and mcPlayer fields. Most work is
 * posted to the player's main handler. The 2013 event on the first frame, the renderer clear on
 * stop and the renderer rebuild on a size change run on the calling thread. The first frame
 * produces 2013, then 200004 and 2003. Progress becomes 2005, a stop 2006 and a size change
 * 200003. An error becomes -10011, sent after the MC player is stopped and dropped.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;
import com.tencent.tcmediax.tceffectplayer.decode.DecodeListener;
import com.tencent.tcmediax.tceffectplayer.decode.MediaCodecPlayer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.render.AbsRender;
import com.tencent.tcmediax.tceffectplayer.render.AbsRender.RenderEventTask;
import com.tencent.tcmediax.utils.Log;

public class McListener implements DecodeListener {

    private static final String TAG = "TCEffect.MP.VOD.MC";

    public final CompositePlayer player;

    public McListener(CompositePlayer player) {
        this.player = player;
    }

    private void notifyVideoComplete() {
        ITCEffectPlayListener listener = player.playListener;
        if (listener != null) {
            listener.onPlayEvent(player, 2006, null);
        }
    }

    private void notifyLoopStart() {
        AbsRender renderer = player.renderer;
        if (renderer != null) {
            renderer.onLoopStart();
        }
    }

    /**
     * Runs on the main thread after shutdown; it clears and releases the renderer and drops it, so
     * later events skip it.
     */
    private void releaseRenderer() {
        AbsRender renderer = player.renderer;
        if (renderer != null) {
            renderer.clear();
            renderer.release();
            player.renderer = null;
        }
    }

    /**
     * 200004 with the animation info is sent only when both an MC player and a parsed config
     * exist; 2003 follows in every case. The duration field is filled from getDurationMs().
     */
    private void notifyVideoStart(ITCEffectPlayListener listener) {
        if(null != listener){
            AnimConfig animConfig  = null;
            MediaCodecPlayer mediaCodecPlayer = player.mcPlayer;
            if(null != mediaCodecPlayer  &&
                    null != (animConfig = player.configParser.currentConfig) ){
                int width = animConfig.width;
                int height = animConfig.height;
                long duration = mediaCodecPlayer.getDurationMs();
                TCEffectAnimInfo.MixInfo mixInfo = player.mixController.activePlugin.getMixInfo();
                TCEffectAnimInfo animInfo = new TCEffectAnimInfo(1, duration,width, height,
                        player.configParser.currentConfig.extraInfo, mixInfo);
                Log.i(TAG, player + " [MC] MCListener onVideoStart callback animInfo : " + BitmapDescriber.AnimInfoUtils
                        .toJson(animInfo));
                listener.onPlayEvent(player, 200004,
                        BitmapDescriber.AnimInfoUtils.toBundle(animInfo));
            }
            listener.onPlayEvent(player, 2003, null);
        }
    }

    @Override
    public void onFirstFrame() {
        Log.i(TAG, player + " [MC] MCListener onVideoStart");
        // 2013 goes out at once on the calling thread; the start events are posted with the
        // listener captured at this moment.
        ITCEffectPlayListener listener = player.playListener;
        if (null != listener) {
            listener.onPlayEvent(player, 2013, null);
        }
        player.mainHandler.post(() -> notifyVideoStart(listener));
    }

    @Override
    public void onLoopRestart() {
        Log.i(TAG, player + " [MC] MCListener onLoopStart");
        player.mainHandler.post(() -> notifyLoopStart());

    }

    @Override
    public void onStopped() {
        Log.i(TAG, player + " [MC] MCListener onVideoComplete");
        // The last frame is cleared at once unless the config keeps it; only the 2006 event is
        // posted.
        if (!BitmapDescriber.isKeepLastFrame(player.effectConfig)) {
            if (null != player.renderer) {
                player.renderer.clear();
            }
        }
        player.mainHandler.post(() -> notifyVideoComplete());
    }

    @Override
    public void onShutdown() {
        Log.i(TAG, player + " [MC] MCListener onVideoDestroy");
        player.mainHandler.post(() -> releaseRenderer());

    }

    @Override
    public void onSizeChanged(int width, int height) {
        Log.i(TAG, player + " [MC] MCListener onVideoSizeChange : [" + width + "," + height + "]");
        // Without a config the raw decoded size is reported. With one, a changed size is reported
        // as the config's size and the renderer is rebuilt from that config.
        if (player.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            Bundle bundle = new Bundle();
            bundle.putInt("EVT_PARAM1", width);
            bundle.putInt("EVT_PARAM2", height);

            player.mainHandler.post(() -> notifySizeChanged(bundle));
            return;
        }
        if (null != player.renderer) {
            ConfigManager configManager = player.configParser;
            if (configManager.updateSize(width, height)) {
                ITCEffectPlayListener listener = player.playListener;
                if (listener != null && player.configParser.currentConfig != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EVT_PARAM1", player.configParser.currentConfig.width);
                    bundle.putInt("EVT_PARAM2", player.configParser.currentConfig.height);

                    player.mainHandler.post(() -> notifySizeChanged(bundle));
                }

                player.renderer.renderCreate(player.configParser.currentConfig);
            }


        }
        // The raw size is queued on the renderer's own handler on every call, whether it changed
        // or not.
        if (player.renderer != null) {
            player.renderer.renderHandler.post(
                    new RenderEventTask(player.renderer, width, height));
        }


    }

    @Override
    public void onError(int errorType, String errorMsg) {
        Log.i(TAG, player + " [MC] MCListener onFailed : " + errorType + " , " + errorMsg);
        Log.i(TAG, player + " [MC] MCListener destroy MCPlayer");
        // Stopped and cleared at once so the player's routing methods stop using it; the -10011
        // event is posted.
        MediaCodecPlayer mediaCodecPlayer = player.mcPlayer;
        if (null != mediaCodecPlayer) {
            mediaCodecPlayer.stop();
            player.mcPlayer = null;
        }
        player.mainHandler.post(() -> notifyError(errorType, errorMsg));

    }

    private void notifyError(int errorType, String errorMsg) {
        if (player.playListener != null) {
            String message = "[MP+MC+VOD] errorType: " + errorType + ", errorMsg:" + errorMsg;
            player.playListener.onPlayEvent(player, -10011, BitmapDescriber.BundleUtils.createMessageBundle(message));
        }
    }

    @Override
    public void onFrameReady(final int durationMs, final int progressMs) {
        // Sent as 2005.
        player.mainHandler.post(() -> {
            notifyProgress(durationMs, progressMs);

        });
    }

    private void notifyProgress(int duration, int progress) {
        Bundle bundle = new Bundle();
        bundle.putInt("EVT_PLAY_DURATION_MS", duration);
        bundle.putInt("EVT_PLAY_PROGRESS_MS", progress);
        ITCEffectPlayListener listener = player.playListener;
        if (listener != null) {
            listener.onPlayEvent(player, 2005, bundle);
        }
    }


    private void notifySizeChanged(Bundle params) {
        ITCEffectPlayListener listener = player.playListener;
        if (listener != null) {

            listener.onPlayEvent(player, 200003,
                    params);
        }
    }


}
