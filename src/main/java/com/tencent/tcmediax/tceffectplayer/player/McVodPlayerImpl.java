/*
 * Plays an MP4 effect animation in one of two ways: through a HardwareVideoDecoder plus
 * AudioPlayer (the MC path), or through a reflected VOD player. It forwards events, progress and
 * sizes to a single ITCEffectPlayListener. startPlay checks the URL and license, and
 * startPlayInternal stops the old playback and, outside VIDEO_MODE_NONE, parses the config on a
 * ParseConfigThread before a start task is posted to the main looper. VOD is used when the same
 * URL is started again after vodPlayer was created by the MC error fallback. A start waiting for
 * the surface (startPending) resumes when setSurface or onRenderReady marks the surface available.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.tencent.rtmp.TXVodConstants;
import com.tencent.tcmediax.impl.TCMediaXBase.BeautyController;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.tceffectplayer.assistor.PlayerAssistor;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.tceffectplayer.decode.AbstractVideoDecoder;
import com.tencent.tcmediax.tceffectplayer.decode.AudioPlayer;
import com.tencent.tcmediax.tceffectplayer.decode.DecodeListener;
import com.tencent.tcmediax.tceffectplayer.decode.HardwareVideoDecoder;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.tceffectplayer.render.AbsRender;
import com.tencent.tcmediax.tceffectplayer.render.SplitEffectRenderer;
import com.tencent.tcmediax.tceffectplayer.render.SurfaceEffectRenderer;
import com.tencent.tcmediax.tceffectplayer.utils.Auth;
import com.tencent.tcmediax.tceffectplayer.vodreflect.VodPlayerReflect;
import com.tencent.tcmediax.utils.Log;

import java.io.FileNotFoundException;

/**
 * MC+VOD 播放器实现
 * <p>
 * 支持两种播放逻辑：MC、VOD；非 VIDEO_MODE_NONE 时先由 {@link ParseConfigThread} 解析配置，再启动播放
 */
public class McVodPlayerImpl implements PlayerHandle, VodPlayerReflect.VodPlayEventListener, AbsRender.SurfaceCallback {

    public Context context;
    // TC_MCODEC decoder video player
    public AbstractVideoDecoder decoder;
    // TC_MCODEC decoder audio player
    public AudioPlayer audioPlayer;
    // VIDEO config
    public AnimConfig videoConfig;

    // TC_MCODEC compatible config parser
    public final ConfigManager configParser;
    // TC_MCODEC render
    public AbsRender renderer;

    // TCEffect Anim Plugin
    public final PluginManager resourceManager = new PluginManager(this);

    // TC_MCODEC render is playing
    public boolean mcPlaying = false;
    public boolean muted = false;
    /**
     * 1 plays once; zero or less means endless on the VOD path (see setLoopCount).
     */
    public int loopCount = 1;
    /**
     * Loops still allowed on the VOD path. Each VOD loop-complete event decrements it, and looping
     * is turned off when it reaches 0.
     */
    public int remainLoopCount = 0;
    public PlayerAssistor playerAssistor;
    public SurfaceTexture surfaceTexture;
    /**
     * Set when a surface or render is ready; cleared by stopPlay(true) and when the surface
     * texture is destroyed.
     */
    public boolean surfaceAvailable;
    public ITCEffectPlayListener playListener;
    public TCEffectPlayerConstant.VideoMode videoMode = TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL;

    public FileContainer fileContainer;
    /**
     * True while a start waits for the surface. innerStartPlay and innerStartPlayForVod clear it
     * when they post a start task.
     */
    public boolean startPending;
    /**
     * The newest config-parse thread, kept so the next start can cancel it and any start task it
     * has posted.
     */
    public ParseConfigThread parseConfigThread;

    // TC_MCODEC or VOD compatible play url
    public String playUrl;
    /**
     * URL of the previous startPlay; useVod needs it to equal playUrl.
     */
    public String lastPlayUrl;
    /**
     * Created by McVodListener.onError when the MC decoder fails. While it is set, isUsingVod() is
     * true and the control methods route to it.
     */
    public VodPlayerReflect vodPlayer;

    public TCEffectConfig config;
    public TCEffectAnimView animView;

    /**
     * Render mode, rate and rotation are stored even on the MC path, so a later VOD fallback
     * applies them.
     */
    public int renderMode;
    public float rate;
    public int renderRotation;
    public final DecodeListener mcListener = new McVodListener(this);

    // 分发进度事件
    public final Handler progressHandler = new Handler(Looper.getMainLooper()) {
        // Handles the progress message (what 1000). It computes progress and duration in ms, sends
        // event 2005, and reschedules itself while the player plays.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                int currentProgress = 0;

                if (isUsingVod()) {
                    // VOD reports seconds; for example, 1.25 s becomes 1250 ms.
                    currentProgress = (int) (vodPlayer.getCurrentPlaybackTime() * 1000);
                } else if (decoder != null) {
                    long durationMs = getDuration();
                    int frameCount = decoder.frameCount;
                    int totalFrameCount = videoConfig != null ? videoConfig.totalFrameCount : 0;
                    // Frames past the config total are clamped so progress cannot exceed the
                    // duration.
                    if (frameCount >= totalFrameCount) {
                        frameCount = totalFrameCount;
                    }
                    // Scales the duration by the decoded fraction: 45 of 90 frames with a 3000 ms
                    // duration gives 1500. A frame total of 0 gives 0.
                    currentProgress = totalFrameCount != 0 ? (int) (frameCount / (float) totalFrameCount * durationMs) : 0;
                }
                int duration = getDuration();
                // 结束时进度与时长都取消息中带入的值
                if (msg.arg1 == 1) {
                    // A finished message sets both values to the duration it captured when queued,
                    // for example 3000 and 3000, so the last event shows completion.
                    currentProgress = msg.arg2;
                    duration = currentProgress;
                }

                // Nothing is sent when both values are 0, for example before any duration is
                // known.
                if (duration != 0 || currentProgress != 0) {
                    if (playListener != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("EVT_PLAY_DURATION_MS", duration);
                        bundle.putInt("EVT_PLAY_PROGRESS_MS", currentProgress);
                        playListener.onPlayEvent(McVodPlayerImpl.this, 2005, bundle);
                    }
                }

                if (McVodPlayerImpl.this.isPlaying()) {
                    // Dropping queued copies first keeps a single pending progress message, so
                    // repeated starts and resumes do not multiply the callbacks. The chain ends at
                    // the first message handled after playing stops.
                    McVodPlayerImpl.this.progressHandler.removeMessages(1000);
                    int interval = config != null ? config.getProgressCallbackIntervalMs() : 200;
                    scheduleProgressCallback(McVodPlayerImpl.this, false, interval);
                }
            }
            super.handleMessage(msg);
        }
    };

    public McVodPlayerImpl(Context context) {
        this.context = context;
        Log.d("TCEffect.MC.VOD", "SdkVersion:" + TCEffectAnimView.getSdkVersion());
        configParser = new ConfigManager(this);
    }

    /**
     * Parses the animation config off the main thread, then hands off to innerStartPlay. canceled
     * is set by the next startPlayInternal and is checked before parsing, after parsing, and under
     * the player lock before posting, so a superseded file does not start.
     */
    public class ParseConfigThread extends Thread {
        public volatile boolean canceled;
        public CancellableTask task;
        public FileContainer fileContainer;

        public ParseConfigThread(FileContainer fileContainer) {
            setName("ParseConfigThread-" + Integer.toHexString(fileContainer.hashCode()));
            DebugLog.log(new StringBuilder().append(McVodPlayerImpl.this).append(" create ParseConfigThread:").append(this)
                .append(" with: "), fileContainer, "TCEffect.MC.VOD");
            this.fileContainer = fileContainer;
        }

        @Override
        public void run() {
            super.run();
            DebugLog.log(new StringBuilder().append(McVodPlayerImpl.this).append(" run in [").append(getName())
                .append("] with: "), fileContainer, "TCEffect.MC.VOD");
            if (canceled) {
                DebugLog.log(new StringBuilder().append(McVodPlayerImpl.this).append(" run canceled[1] in [")
                    .append(getName()).append("] with: "), fileContainer, "TCEffect.MC.VOD");
                return;
            }
            // The previous config is released first. parseAndCreate fills
            // configParser.currentConfig, which the rest of run reads.
            configParser.release();

            int parseResult = configParser.parseAndCreate(this.fileContainer, true,
                videoMode, 0, BitmapDescriber.buildParseParams(config));

            if (canceled) {
                DebugLog.log(new StringBuilder().append(McVodPlayerImpl.this).append(" run canceled[2] in [")
                    .append(getName()).append("] with: "), fileContainer, "TCEffect.MC.VOD");
                return;
            }
            Log.i("TCEffect.MC.VOD", McVodPlayerImpl.this + " run in [" + getName() + "] parse config="
                + configParser.currentConfig + " ,result=" + parseResult);

            // Any result other than OK is reported on the main looper, with that result code used
            // as the event id.
            if (parseResult != TCEffectPlayerConstant.OK) {
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyParseFailed(parseResult);
                    }
                });
                return;
            }
            final AnimConfig animConfig = configParser.currentConfig;
            if (animConfig == null || canceled) {
                Log.i("TCEffect.MC.VOD", ParseConfigThread.this + " onVideoConfigReady return false and canceled:" + canceled);
                return;
            }

            // Set before the start task is posted, so setSurface's renderer choice and the
            // progress frame total see the new config.
            videoConfig = animConfig;

            Bundle bundle = new Bundle();
            bundle.putInt("EVT_PARAM1", animConfig.width);
            bundle.putInt("EVT_PARAM2", animConfig.height);
            if (playListener != null) {
                // Event 200001 with the config size is delivered directly on this parse thread,
                // not on the main looper.
                playListener.onPlayEvent(McVodPlayerImpl.this, 200001, bundle);
            }

            McVodPlayerImpl.this.fileContainer = this.fileContainer;
            String lastPlayUrl = McVodPlayerImpl.this.lastPlayUrl;
            // VOD is reused only when the same URL is started again and a VOD player exists.
            boolean useVod = playUrl.equals(lastPlayUrl) && vodPlayer != null;
            // Kept so a newer start can flag this task and remove it from the handler. Checked
            // again under the lock that startPlayInternal cancels with, so a cancel either stops
            // this post or finds the posted task.
            synchronized (McVodPlayerImpl.this) {
                if (!canceled) {
                    task = innerStartPlay(McVodPlayerImpl.this.fileContainer, useVod);
                }
            }
        }

        private void notifyParseFailed(int result) {
            if (playListener != null) {
                String errMsg = "[TC_MCODEC+LITEAV_SDK] parse config failed with result = " + result;
                playListener.onPlayEvent(McVodPlayerImpl.this, result, BitmapDescriber.BundleUtils.createMessageBundle(errMsg));
            }
        }
    }


    @Override
    public void setConfig(TCEffectConfig config) {
        this.config = config;
    }

    @Override
    public void onRenderReady(Surface surface) {
        // Posted so that restartPlay runs on the main looper whichever thread the renderer calls
        // from.
        progressHandler.post(this::restartPlay);
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
        if (vodPlayer != null) {
            vodPlayer.setMute(mute);
        } else if (audioPlayer != null) {
            audioPlayer.muted = mute;
        }
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        surfaceAvailable = false;
        // Playback is stopped first, which clears the decoder listener and surface, before the
        // decoder itself is shut down.
        stopPlay(true);
        surfaceTexture = null;
        if (decoder != null) {
            // startPlayInternal creates decoders as HardwareVideoDecoder, which this cast relies
            // on.
            HardwareVideoDecoder hardwareDecoder = (HardwareVideoDecoder) decoder;
            // A decoder that is still decoding is flagged with pendingRelease and stopped, while
            // an idle one gets postShutdown. The audio player below follows the same split.
            if (hardwareDecoder.decoding) {
                hardwareDecoder.pendingRelease = true;
                hardwareDecoder.stop();
            } else {
                hardwareDecoder.postShutdown();
            }
        }
        if (audioPlayer != null) {
            if (audioPlayer.decoding) {
                audioPlayer.pendingRelease = true;
                audioPlayer.stopped = true;
            } else {
                audioPlayer.release();
            }
        }

    }

    @Override
    public void resume() {
        if (vodPlayer != null) {
            vodPlayer.resume();
        } else {
            if (decoder != null) {
                decoder.resume();
                // 恢复播放才启动进度回调
                if (isProgressCallbackEnabled() && !isUsingVod()) {
                    // Restarted here because pause lets the progress chain end: handleMessage
                    // stops rescheduling once mcPlaying is false.
                    progressHandler.sendEmptyMessage(1000);
                }
            }
            if (audioPlayer != null) {
                audioPlayer.resume();
            }
            mcPlaying = true;
        }
    }

    @Override
    public void pause() {
        if (vodPlayer != null) {
            vodPlayer.pause();
        } else {
            if (decoder != null) {
                // MC pause only sets flags. Setting mcPlaying to false also ends the progress
                // chain at its next message.
                decoder.paused = true;
            }
            if (audioPlayer != null) {
                audioPlayer.paused = true;
            }
            mcPlaying = false;
        }
    }

    @Override
    public int startPlay(String url) {

        Log.i("TCEffect.MC.VOD", "[startPlay], playUrl = " + url);
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL returns -10008 directly, with no event sent.
            return -10008;
        }
        // 校验 License，先确保 Auth 已加载
        int authState = Auth.state;
        // On a license failure, event -10009 is posted to the main looper and the same code is
        // returned.
        if (!BeautyController.isAuthorized("tceffect_player")) {
            Log.e("TCEffect.MC.VOD", "[startPlay], License checked failed! tceffect player license required!");
            progressHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.onPlayEvent(McVodPlayerImpl.this, -10009, BitmapDescriber.BundleUtils
                            .createMessageBundle("[TC_MCODEC+LITEAV_SDK] License checked failed! tceffect player license required!"));
                    }
                }
            });
            return -10009;
        }
        // lastPlayUrl takes the old value before playUrl is replaced, so useVod compares the new
        // URL with the previous one.
        lastPlayUrl = playUrl;
        this.playUrl = url;

        try {
            // 抛出 FileNotFound 等异常，说明解析失败
            FileContainer fileContainer = new FileContainer(this.playUrl);
            // The failures below reach the listener synchronously as -10006 or -20000. The method
            // still returns 0 in those cases, as it does on success.
            startPlayInternal(fileContainer);
        } catch (FileNotFoundException e) {
            Log.e("TCEffect.MC.VOD", "[startPlayByFilePath] FileNotFoundException, error= " + e);
            if (playListener != null) {
                String errMsg = "[TC_MCODEC+LITEAV_SDK] play failed, error = " + e;
                playListener.onPlayEvent(McVodPlayerImpl.this, -10006
                    , BitmapDescriber.BundleUtils.createMessageBundle(errMsg));
            }
        } catch (Throwable e) {
            Log.e("TCEffect.MC.VOD", "[startPlayByFilePath] error= " + Log.getStackTraceString(e));
            if (playListener != null) {
                String errMsg = "[TC_MCODEC+LITEAV_SDK] play failed error = " + Log.getStackTraceString(e);
                playListener.onPlayEvent(McVodPlayerImpl.this, -20000
                    , BitmapDescriber.BundleUtils.createMessageBundle(errMsg));
            }
        }
        return 0;
    }

    /**
     * Synchronized on the player, the same lock held by innerStartPlay and by the parse thread's
     * final block. Cancelling the previous parse and its task therefore cannot interleave with
     * that thread posting the task.
     */
    public final synchronized void startPlayInternal(final FileContainer fileContainer) {
        // The previous MC decoder and audio player are always stopped. On the VOD path they are
        // kept in their fields rather than replaced.
        if (decoder != null) {
            decoder.stop();
        }
        if (audioPlayer != null) {
            audioPlayer.stopped = true;
        }
        boolean useVod = playUrl.equals(lastPlayUrl) && vodPlayer != null;
        Log.i("TCEffect.MC.VOD", "startPlay useVOD: " + useVod);
        if (!useVod) {
            Log.i("TCEffect.MC.VOD", "startPlay can not use VOD,so create AV Decoder");
            decoder = new HardwareVideoDecoder();
            // New decoders take the current loopCount and mute, since setLoopCount and setMute
            // only reach instances that already exist.
            decoder.setLoopCount(loopCount);
            audioPlayer = new AudioPlayer();
            audioPlayer.setLoopCount(loopCount);
            audioPlayer.muted = muted;
        }
        // VIDEO_MODE_NONE plays without a config: the old config is dropped and the start task is
        // posted at once.
        if (videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            this.fileContainer = fileContainer;
            videoConfig = null;
            if (configParser != null) {
                configParser.release();
            }
            innerStartPlay(fileContainer, useVod);
            return;
        }
        Log.i("TCEffect.MC.VOD", this + " startPlay start parse-config task cancel last: " + parseConfigThread);
        if (parseConfigThread != null) {
            DebugLog.log(new StringBuilder().append(this).append(" cancel in [").append(parseConfigThread.getName())
                .append("] with: "), parseConfigThread.fileContainer, "TCEffect.MC.VOD");
            // The flag makes the old thread stop at its next check. If that thread already posted
            // a start task, the task is marked cancelled and removed from the handler.
            parseConfigThread.canceled = true;
            if (parseConfigThread.task != null) {
                DebugLog.log(new StringBuilder().append(this).append(" cancel runnable[").append(parseConfigThread.task.cancelled)
                    .append("] in [").append(parseConfigThread.getName()).append("] with: "),
                    parseConfigThread.fileContainer, "TCEffect.MC.VOD");
                parseConfigThread.task.cancelled = true;
                progressHandler.removeCallbacks(parseConfigThread.task);
                parseConfigThread.task = null;
            }
        }
        parseConfigThread = new ParseConfigThread(fileContainer);
        Log.i("TCEffect.MC.VOD", this + " startPlay start parse-config task for " + fileContainer);
        Log.i("TCEffect.MC.VOD", this + " startPlay start parse-config task in  " + parseConfigThread);
        parseConfigThread.start();
    }

    /**
     * Runs on the main looper after onRenderReady.
     */
    private void restartPlay() {
        surfaceAvailable = true;
        if (startPending) {
            // Resumes a start that was waiting for the surface, reusing the stored file.
            boolean useVod = playUrl.equals(lastPlayUrl) && vodPlayer != null;
            innerStartPlay(fileContainer, useVod);
        }
    }

    /**
     * Delegates to the VOD start, or posts the MC start task to the main looper. The task is
     * returned so the parse thread can keep it for cancellation.
     */
    public final synchronized CancellableTask innerStartPlay(FileContainer fileContainer, boolean useVod) {
        DebugLog.log(new StringBuilder().append("innerStartPlay useVod :").append(useVod).append(", fileContainer:"),
            fileContainer.path, "TCEffect.MC.VOD");
        if (useVod) {
            return innerStartPlayForVod(fileContainer);
        }
        // Cleared before posting, so a later surface event does not post a second start.
        startPending = false;
        CancellableTask task = new McStartPlayTask(this, fileContainer);
        progressHandler.post(task);
        return task;
    }

    public final synchronized CancellableTask innerStartPlayForVod(FileContainer fileContainer) {
        DebugLog.log(new StringBuilder("innerStartPlayForVOD fileContainer:"), fileContainer.path, "TCEffect.MC.VOD");
        startPending = false;
        CancellableTask task = new McVodStartPlayTask(this, fileContainer);
        progressHandler.post(task);
        return task;
    }

    @Override
    public void stopPlay(boolean clean) {
        // clean also marks the surface unavailable and, on the MC path, detaches the decoder's
        // surface.
        if (clean) {
            surfaceAvailable = false;
        }
        startPending = false;
        if (vodPlayer != null) {
            Log.i("TCEffect.MC.VOD", "stopPlay with VOD");
            vodPlayer.setVodListener(null);
            vodPlayer.setSurface(null);
            vodPlayer.stopPlay(clean);
        } else {
            Log.i("TCEffect.MC.VOD", "stopPlay with MC");
            if (decoder != null) {
                decoder.listener = null;
                if (clean) {
                    decoder.surface = null;
                }
                decoder.stop();
            }
            if (audioPlayer != null) {
                audioPlayer.stopped = true;
            }
        }
        if (renderer != null) {
            renderer.clear();
            renderer.release();
            renderer = null;
        }
        if (playerAssistor != null) {
            Log.i("TCEffect.MC.VOD", "stopPlay destroy player assistor");
            AssistorFactory.destroy(playerAssistor);
            playerAssistor = null;
        }
        // No events reach the old listener until setPlayListener runs again, which also
        // re-registers this object as the VOD listener cleared above.
        playListener = null;
        mcPlaying = false;
    }

    @Override
    public void seekTo(long timeMs) {
        if (vodPlayer != null) {
            // Milliseconds to seconds; 1500 becomes 1.5.
            vodPlayer.seek(timeMs / 1000.0f);
        } else {
            Log.w("TCEffect.MC.VOD", "seek for TC_MCODEC is NOT support now!");
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        if (renderer != null) {
            renderer.setViewportSize(width, height);
        }
    }

    @Override
    public void setSurface(SurfaceTexture surface, int width, int height) {
        // Outside VIDEO_MODE_NONE, a new surface gets a new renderer and the method returns
        // without marking the surface available. That happens later through onRenderReady and
        // restartPlay.
        if (videoMode != TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            if (renderer == null || renderer.surfaceTexture != surface) {
                if (renderer != null) {
                    renderer.release();
                }
                AnimConfig animConfig = videoConfig;
                // The split renderer is used only for a parsed split config in horizontal split
                // mode. Before parsing, videoConfig is null and SurfaceEffectRenderer is chosen.
                renderer = animConfig != null && animConfig.isSplit
                    && animConfig.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL
                    ? new SplitEffectRenderer(surface, width, height, this)
                    : new SurfaceEffectRenderer(surface, width, height, this);

                renderer.pluginManager = resourceManager;

                surfaceTexture = surface;
                return;
            }
        }

        // Reached in VIDEO_MODE_NONE, or when the renderer already uses this surface.
        surfaceAvailable = true;
        if (startPending) {
            boolean useVod = playUrl.equals(lastPlayUrl) && vodPlayer != null;
            innerStartPlay(fileContainer, useVod);
        }
        surfaceTexture = surface;
    }

    @Override
    public PluginManager getPluginManager() {
        return resourceManager;
    }

    @Override
    public void onPlayEvent(Object target, int event, Bundle param) {
        if (event != TXVodConstants.VOD_PLAY_EVT_PLAY_PROGRESS)
            Log.i("TCEffect.MC.VOD", "onPlayEvent event:" + event);

        if (event == TXVodConstants.VOD_PLAY_EVT_CHANGE_RESOLUTION) {

            // Same flow as McVodListener.onSizeChanged, except the listener is called directly
            // instead of through a post.
            int w = param.getInt("EVT_PARAM1", 0);
            int h = param.getInt("EVT_PARAM2", 0);

            if (renderer != null && configParser.updateSize(w, h)) {
                if (playListener != null && configParser.currentConfig != null) {
                    Bundle b = new Bundle();
                    b.putInt("EVT_PARAM1", configParser.currentConfig.width);
                    b.putInt("EVT_PARAM2", configParser.currentConfig.height);
                    playListener.onPlayEvent(this, 200003, b);
                }
                renderer.renderCreate(configParser.currentConfig);
            }

            if (renderer != null) {
                renderer.updateVideoSize(w, h);
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_PLAY_END) {
            if (!BitmapDescriber.isKeepLastFrame(config) && renderer != null) {
                renderer.clear();
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_LOOP_ONCE_COMPLETE) {
            if (renderer != null) {
                renderer.onLoopStart();
            }
            Log.i("TCEffect.MC.VOD", this + " [VOD] REPORT_INFO_ON_PLAY_EVT_LOOP_ONCE_COMPLETE " + loopCount
                + ", remainLoopCount:" + remainLoopCount);
            // Counts down the remaining loops. With loopCount 3 it starts at 2, drops to 1 after
            // the first loop and to 0 after the second, when looping is turned off so the third
            // play is the last.
            if (remainLoopCount > 0) {
                remainLoopCount = remainLoopCount - 1;
                vodPlayer.setLoop(remainLoopCount > 0);
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_RCV_FIRST_I_FRAME) {
            // VOD 的视频开始准备好
            if (playListener != null && vodPlayer != null && configParser.currentConfig != null) {
                AnimConfig videoConfig = configParser.currentConfig;
                final int width = videoConfig.width;
                final int height = videoConfig.height;
                // VOD duration is in seconds; 2.5 becomes 2500 ms in the anim info.
                float duration = vodPlayer.getDuration();
                TCEffectAnimInfo.MixInfo mixInfo = resourceManager.activePlugin.getMixInfo();
                TCEffectAnimInfo animInfo = new TCEffectAnimInfo(1, (long) (duration * 1000.0F), width, height, configParser.currentConfig.extraInfo, mixInfo);
                Log.i("TCEffect.MC.VOD", "onPlayEvent callback animInfo : " + BitmapDescriber.AnimInfoUtils.toJson(animInfo));
                playListener.onPlayEvent(this, 200004, BitmapDescriber.AnimInfoUtils.toBundle(animInfo));
            }
        }
        if (playListener != null) {
            // Every VOD event is forwarded afterwards, including those handled above, so 200003
            // and 200004 arrive before the raw event that caused them.
            playListener.onPlayEvent(this, event, param);
        }
    }

    @Override
    public void setVolume(float v) {

    }

    @Override
    public void setRenderMode(int mode) {
        // Unchanged values return early. A new value is kept even on MC, so a VOD fallback applies
        // it.
        if (renderMode == mode) {
            return;
        }
        renderMode = mode;
        if (vodPlayer != null) {
            vodPlayer.setRenderMode(renderMode);
        } else {
            Log.w("TCEffect.MC.VOD", "setRenderMode for TC_MCODEC is NOT support now!");
        }
    }

    @Override
    public TCEffectConfig.AnimType getAnimType() {
        return TCEffectConfig.AnimType.MP4;
    }

    @Override
    public void setLoopCount(int count) {
        loopCount = count;
        // Reset so the MC path keeps 0. On VOD it is recomputed: 1 gives 0, 3 gives 2, and 0 or
        // less gives Integer.MAX_VALUE - 1.
        remainLoopCount = 0;
        if (vodPlayer != null) {
            vodPlayer.setLoop(loopCount != 1);
            remainLoopCount = loopCount <= 0 ? Integer.MAX_VALUE - 1 : loopCount - 1;
            Log.d("TCEffect.MC.VOD", this + " setLoopCount for VOD loopCount:" + loopCount
                + ", setVodLoop:" + (loopCount != 1) + ", remainLoopCount:" + remainLoopCount);
        } else {
            Log.d("TCEffect.MC.VOD", this + " setLoopCount for MC loopCount:" + loopCount);
            if (decoder != null) {
                decoder.setLoopCount(count);
            }
            if (audioPlayer != null) {
                audioPlayer.setLoopCount(count);
            }
        }
    }

    @Override
    public void setMixOnResourceClickListener(OnResourceClickListener resourceClickListener) {
        IAlphaAnimPlugin activePlugin = resourceManager.activePlugin;
        if (activePlugin != null) {
            activePlugin.setMixOnResourceClickListener(resourceClickListener);
        }
    }

    @Override
    public void setMixFetchResourceHandler(IFetchResource mixFetchResource) {
        IAlphaAnimPlugin activePlugin = resourceManager.activePlugin;
        if (activePlugin != null) {
            activePlugin.setMixFetchResourceHandler(mixFetchResource);
        }
    }

    @Override
    public void setRenderRotation(int rotation) {
        if (renderRotation == rotation) {
            return;
        }
        renderRotation = rotation;
        if (vodPlayer != null) {
            vodPlayer.setRenderRotation(renderRotation);
        } else {
            Log.w("TCEffect.MC.VOD", "setRenderRotation for TC_MCODEC is NOT support now!");
        }
    }

    @Override
    public void setRate(float v) {
        rate = v;
        if (vodPlayer != null) {
            vodPlayer.setRate(v);
        } else {
            Log.w("TCEffect.MC.VOD", "setRate for TC_MCODEC is NOT support now!");
        }
    }

    @Override
    public ConfigManager getMediaInfo() {
        return configParser;
    }

    @Override
    public TCEffectAnimView getAnimView() {
        return animView;
    }

    @Override
    public void setVideoMode(TCEffectPlayerConstant.VideoMode mode) {
        videoMode = mode;
    }

    @Override
    public void setPlayListener(ITCEffectPlayListener listener) {
        playListener = listener;
        // Re-registers this object as the VOD listener, which stopPlay clears.
        if (vodPlayer != null) {
            vodPlayer.setVodListener(this);
        }
    }

    @Override
    public void setAnimView(TCEffectAnimView animView) {
        this.animView = animView;
    }

    @Override
    public void requestUpdateResource() {
        // Only when resources actually changed does the renderer reload them.
        if (resourceManager.updateResources()) {
            if (renderer != null) {
                renderer.postReloadResources();
            }
        }
    }

    @Override
    public int getTextureId() {
        if (renderer != null) {
            return renderer.getTextureId();
        }
        // Returns 0 when there is no renderer.
        return 0;
    }

    /**
     * @return 当前素材时长：VOD 取播放器时长，MC 取解码器时长
     */
    public int getDuration() {
        if (isUsingVod()) {
            // Seconds to ms with truncation; 2.5 gives 2500.
            return (int) (vodPlayer.getDuration() * 1000);
        } else if (decoder != null) {
            return (int) decoder.durationMs;
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Once a VOD player exists, its state decides instead of mcPlaying.
        return vodPlayer != null ? vodPlayer.isPlaying() : mcPlaying;
    }

    public final boolean isProgressCallbackEnabled() {
        return config != null && config.isEnableProgressCallback();
    }

    public final boolean isUsingVod() {
        return vodPlayer != null;
    }

    /**
     * Does nothing when progress callbacks are off or VOD is in use. A finished message carries
     * arg1 1 and the duration in arg2, which handleMessage reports as both progress and duration.
     */
    public static void scheduleProgressCallback(McVodPlayerImpl player, boolean isFinished, int intervalMillisecond) {
        if (!player.isProgressCallbackEnabled() || player.isUsingVod()) {
            return;
        }

        Message message = new Message();
        message.what = 1000;
        if (isFinished) {
            message.arg1 = 1;
            message.arg2 = player.getDuration();
        }
        player.progressHandler.sendMessageDelayed(message, intervalMillisecond);
    }

    /**
     * Assigns the flag and returns the new value.
     */
    public static boolean setStartPending(McVodPlayerImpl player, boolean pending) {
        return player.startPending = pending;
    }

    @Override
    public String toString() {
        return "MC+VODPlayerImpl@" + Integer.toHexString(hashCode());
    }

}
