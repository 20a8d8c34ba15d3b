/*
 * Receives decoder callbacks for the MC path of McVodPlayerImpl and turns them into player state
 * changes and listener events. Most callbacks change mcPlaying or the renderer on the calling
 * thread, then post the listener work to the player's progressHandler, so the play-start, play-end
 * and error events reach the app on the main looper. The progress messages (what 1000) start when
 * a first frame or a new loop is handled, and they are removed at play end or before a VOD
 * fallback. A decode error rebuilds playback on a VOD player when VodPlayerReflect reports one is
 * available; otherwise it ends in event -10011.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.decode.DecodeListener;
import com.tencent.tcmediax.tceffectplayer.render.AbsRender;
import com.tencent.tcmediax.tceffectplayer.vodreflect.VodPlayerReflect;
import com.tencent.tcmediax.utils.Log;

public class McVodListener implements DecodeListener {
    /**
     * Every callback reads and writes this player's public fields; the listener keeps no playback
     * state of its own.
     */
    public final McVodPlayerImpl player;

    public McVodListener(McVodPlayerImpl impl) {
        player = impl;
    }

    /**
     * Runs on the main looper through onLoopRestart. It restarts the progress chain, which
     * handleMessage stops rescheduling once the player is no longer playing.
     */
    private void startLoopOnMain() {
        if (player.renderer != null) {
            player.renderer.onLoopStart();
        }
        // 播放开始才启动进度回调
        if (player.isProgressCallbackEnabled() && !player.isUsingVod()) {
            player.progressHandler.sendEmptyMessage(1000);
        }
    }

    @Override
    public void onShutdown() {
        // Cleared at once on the calling thread, so isPlaying reports false before the posted
        // renderer release runs.
        player.mcPlaying = false;
        player.progressHandler.post(this::releaseRenderer);
    }

    @Override
    public void onStopped() {
        // Queues one final progress message with delay 0 that reports the full duration as both
        // progress and duration. It is queued before notifyPlayEnd is posted, so it is handled
        // first. Nothing is queued when progress callbacks are off or VOD is in use.
        McVodPlayerImpl.scheduleProgressCallback(player, true, 0);
        player.mcPlaying = false;
        // Without the keep-last-frame option, the renderer is cleared so the last frame does not
        // stay on screen.
        if (!BitmapDescriber.isKeepLastFrame(player.config)) {
            AbsRender renderer = player.renderer;
            if (renderer != null) {
                renderer.clear();
            }
        }
        player.progressHandler.post(this::notifyPlayEnd);
    }

    @Override
    public void onLoopRestart() {
        player.progressHandler.post(this::startLoopOnMain);
    }

    @Override
    public void onFirstFrame() {
        // Set before the events, so isPlaying is already true when the listener and the posted
        // start work run.
        player.mcPlaying = true;
        ITCEffectPlayListener listener = player.playListener;
        if (listener != null) {
            // Event 2013 is delivered directly on the thread that reports the first frame.
            // notifyVideoStart later uses the same captured listener, which may be null.
            listener.onPlayEvent(player, 2013, null);
        }
        player.progressHandler.post(() -> notifyVideoStart(listener));
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // VIDEO_MODE_NONE has no parsed config, so nothing is resized and the renderer is not
        // told; the method returns after posting.
        if (player.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            Bundle bundle = new Bundle();
            bundle.putInt("EVT_PARAM1", w);
            bundle.putInt("EVT_PARAM2", h);
            // 在主线程回调 VIDEO_MODE_NONE 下的视频尺寸
            // Reports the raw decoder width and height unchanged, since this mode has no config.
            player.progressHandler.post(new McSizeEventTask(this, bundle));
            return;
        }
        // updateSize returns true when the config changed, and then renderCreate runs with the
        // updated config.
        if (player.renderer != null && player.configParser.updateSize(w, h)) {
            if (player.playListener != null && player.configParser.currentConfig != null) {
                Bundle b = new Bundle();
                b.putInt("EVT_PARAM1", player.configParser.currentConfig.width);
                b.putInt("EVT_PARAM2", player.configParser.currentConfig.height);
                // 在主线程回调更新后的配置尺寸
                // Reports the width and height of the updated config, not the raw decoder size.
                player.progressHandler.post(new McSizeEventTask(this, b));
            }
            player.renderer.renderCreate(player.configParser.currentConfig);
        }
        // Outside VIDEO_MODE_NONE, the raw decoder size is handed to the renderer on its render
        // handler whether or not the config changed.
        AbsRender renderer = player.renderer;
        if (renderer != null) {
            renderer.renderHandler.post(new AbsRender.RenderEventTask(renderer, w, h));
        }
    }

    /**
     * Runs on the main looper and wraps the decoder error in a message bundle under event -10011.
     */
    private void notifyError(int errorType, String errorMsg) {
        if (player.playListener != null) {
            String errMsg = "[TC_MCODEC+LITEAV_SDK] errorType: " + errorType + ", errorMsg:" + errorMsg;
            player.playListener.onPlayEvent(player, -10011
                , BitmapDescriber.BundleUtils.createMessageBundle(errMsg));
        }
    }

    @Override
    public void onError(int errorType, String errorMsg) {
        Log.i("TCEffect.MC.VOD", "MCListener onError errorType: " + errorType + ", errorMsg:" + errorMsg);
        boolean canRetry = VodPlayerReflect.isAvailable();

        if (canRetry) {
            Log.i("TCEffect.MC.VOD", "MCListener onError can retry, so retry with VOD with loopCount:" + player.loopCount);
            if (player.decoder != null) {
                // Removed before vodPlayer is assigned, because afterwards isUsingVod() is true
                // and this check would skip the removal, leaving MC progress messages queued.
                if (player.isProgressCallbackEnabled() && !player.isUsingVod()) {
                    player.progressHandler.removeMessages(1000);
                }
                // The listener and surface are cleared before stop, and the field is nulled so
                // later calls skip the old decoder.
                player.decoder.listener = null;
                player.decoder.surface = null;
                player.decoder.stop();
                player.decoder = null;
            }
            if (player.audioPlayer != null) {
                player.audioPlayer.stopped = true;
                player.audioPlayer = null;
            }
            // The new VOD player takes the values the setters stored while MC was in use, so
            // rotation, render mode, mute and rate carry over.
            player.vodPlayer = new VodPlayerReflect(player.context);
            player.vodPlayer.setRequestAudioFocus(false);
            player.vodPlayer.enableHardwareDecode(false);
            player.vodPlayer.setConfig(null);
            player.vodPlayer.setRenderRotation(player.renderRotation);
            player.vodPlayer.setRenderMode(player.renderMode);
            player.vodPlayer.setMute(player.muted);
            player.vodPlayer.setRate(player.rate);
            player.vodPlayer.setLoop(player.loopCount != 1);
            // Same rule as setLoopCount: 0 or less gives Integer.MAX_VALUE - 1, 3 gives 2.
            player.remainLoopCount = player.loopCount <= 0 ? Integer.MAX_VALUE - 1 : player.loopCount - 1;

            // Posts the VOD start task for the same file that the MC path was playing.
            player.innerStartPlayForVod(player.fileContainer);
        } else {
            player.mcPlaying = false;
            Log.i("TCEffect.MC.VOD", "MCListener onError can NOT retry, so callback failed!");
            player.progressHandler.post(() -> notifyError(errorType, errorMsg));
        }
    }

    private void notifyVideoStart(ITCEffectPlayListener listener) {
        // 视频开始准备好
        if (listener != null) {
            if (player.decoder != null && player.configParser.currentConfig != null) {

                final int width = player.configParser.currentConfig.width;
                final int height = player.configParser.currentConfig.height;
                // Negative decoder durations are clamped; for example, -1 becomes 0.
                long duration = Math.max(0L, player.decoder.durationMs);
                TCEffectAnimInfo.MixInfo mixInfo = player.resourceManager.activePlugin.getMixInfo();
                TCEffectAnimInfo animInfo = new TCEffectAnimInfo(1, duration, width, height,
                    player.configParser.currentConfig.extraInfo, mixInfo);
                Log.i("TCEffect.MC.VOD", "[MC] MCListener onVideoStart callback animInfo : "
                    + BitmapDescriber.AnimInfoUtils.toJson(animInfo));
                listener.onPlayEvent(player, 200004, BitmapDescriber.AnimInfoUtils.toBundle(animInfo));
            }
            // Event 2003 is sent whenever a listener exists, even when the anim info was skipped
            // because the decoder or config is missing.
            listener.onPlayEvent(player, 2003, null);
        }
        // 播放开始才启动进度回调
        if (player.isProgressCallbackEnabled() && !player.isUsingVod()) {
            player.progressHandler.sendEmptyMessage(1000);
        }
    }

    private void notifyPlayEnd() {
        if (player.playListener != null) {
            player.playListener.onPlayEvent(player, 2006, null);
        }
        // 播放结束就不再继续进度回调
        if (player.isProgressCallbackEnabled() && !player.isUsingVod()) {
            player.progressHandler.removeMessages(1000);
        }
    }

    /**
     * Runs on the main looper after onShutdown. It clears the renderer before releasing it, then
     * nulls the field so later calls skip it.
     */
    private void releaseRenderer() {
        if (player.renderer != null) {
            player.renderer.clear();
            player.renderer.release();
            player.renderer = null;
        }

    }
}
