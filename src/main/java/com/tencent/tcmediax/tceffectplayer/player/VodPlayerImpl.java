/*
 * Plays an effect animation on top of a VOD player that is reached through VodPlayerReflect.
 * startPlay checks the URL, the player instance and the license, then startPlayInternal does one
 * of two things: in VIDEO_MODE_NONE it posts a StartPlayTask straight away, and otherwise it
 * starts a ParseConfigThread that parses the animation config off the main thread and then posts
 * the task. Surface callbacks (setSurface, onRenderReady, onSurfaceTextureDestroyed) build or tear
 * down the renderer, and when playPending is set they re-post the task with pendingSource. VOD
 * events come back through onPlayEvent, which updates the renderer, counts down loops and forwards
 * the event to playListener. Methods synchronized on the instance keep parse-thread cancellation
 * and task posting from interleaving.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.tencent.rtmp.TXVodConstants;
import com.tencent.tcmediax.impl.TCMediaXBase.BeautyController;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectAudioFrameDataListener;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAudioFrameData;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.tceffectplayer.assistor.PlayerAssistor;
import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.tceffectplayer.render.AbsRender;
import com.tencent.tcmediax.tceffectplayer.render.SplitEffectRenderer;
import com.tencent.tcmediax.tceffectplayer.render.SurfaceEffectRenderer;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.utils.Auth;
import com.tencent.tcmediax.tceffectplayer.vodreflect.VodPlayerReflect;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.utils.Log;

import java.io.FileNotFoundException;

/**
 * Serves the MP4 anim type and has two callback roles: setPlayListener registers it as the VOD
 * event listener, and the renderer constructors receive it as the surface callback.
 */
public class VodPlayerImpl implements PlayerHandle,
        VodPlayerReflect.VodPlayEventListener, AbsRender.SurfaceCallback {
    /**
     * Frames arrive here only after setConfig installs notifyAudioFrame, which needs the
     * TX_LITEAV_SDK codec type and audio-frame callbacks enabled.
     */
    public ITCEffectAudioFrameDataListener audioFrameListener;
    /**
     * Filled by ParseConfigThread on its worker thread; onPlayEvent reads its currentConfig on the
     * main thread, and getMediaInfo hands it out.
     */
    public final ConfigManager configParser;
    public TCEffectAnimView animView;
    public TCEffectConfig config;
    /**
     * A field initializer, so it is created before the constructor body runs, and it holds a
     * reference back to this player.
     */
    public final PluginManager plugin = new PluginManager(this);

    @Override
    public void setAudioFrameListener(final ITCEffectAudioFrameDataListener listener) {
        audioFrameListener = listener;
    }

    public int loopCount = 1;

    @Override
    public void setRenderMode(int renderMode) {
        player.setRenderMode(renderMode);
    }

    /**
     * Plays still left after the current one; onPlayEvent lowers it on each loop-complete event.
     */
    public int remainLoopCount = 0;

    @Override
    public void setLoopCount(int loopCount) {
        // 1 plays once; 0 or less keeps looping (almost) endlessly; >1 plays that many times
        this.loopCount = loopCount;
        // Example with loopCount 3: setLoop(true) and remainLoopCount 2. After the first loop
        // completes it becomes 1 and looping stays on; after the second it becomes 0,
        // setLoop(false), and the third play ends the run. A loopCount of 1 gives setLoop(false)
        // and 0 remaining.
        boolean setVodLoop = loopCount != 1;
        player.setLoop(setVodLoop);
        this.remainLoopCount = (loopCount <= 0) ? Integer.MAX_VALUE - 1 : loopCount - 1;
        Log.d(TAG, this + " setLoopCount loopCount:" + loopCount + ", setVodLoop:"
                + setVodLoop + ", remainLoopCount:" + this.remainLoopCount);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    static {
        // Loaded when the class initializes; if the library cannot be found, loading the class
        // throws UnsatisfiedLinkError.
        System.loadLibrary("TCEffectPlayer");
    }

    private static final String TAG = "TCEffect.VOD";

    public final Handler handler;
    public final VodPlayerReflect player;
    public ITCEffectPlayListener playListener;
    public AnimConfig playInfo;
    public AbsRender renderer;
    public SurfaceTexture surfaceTexture;
    public String playUrl;
    public TCEffectPlayerConstant.VideoMode videoMode;
    public PlayerAssistor playerAssistor;
    /**
     * The source the next StartPlayTask uses; setSurface and onRenderReady re-post with it when
     * playPending is set.
     */
    public FileContainer pendingSource;
    /**
     * Cleared by postPlayTask and stopPlay; in this class it is set only through setPlayPending.
     */
    public boolean playPending;
    public boolean surfaceReady;
    public long nativeHandle;
    /** Where the next play starts, in milliseconds; negative: from the beginning. */
    public long startTimeMs = -1;

    @Override
    public void requestUpdateResource() {
        // The renderer reloads the plugins' resources only when updateResources reports that
        // resources changed.
        if (plugin.updateResources()) {
            // Reads the field once, so the null check and the call act on the same renderer even
            // if stopPlay clears the field in between.
            AbsRender render = this.renderer;
            if (render != null) {
                render.postReloadResources();
            }
        }
    }

    /**
     * startPlayInternal creates one of these for each start in a non-NONE mode. The previous
     * thread is only flagged cancelled, not interrupted, so it keeps running and checks the flag
     * at set points.
     */
    public class ParseConfigThread extends Thread {

        /**
         * Written by the thread that calls startPlayInternal and read by this worker, hence
         * volatile.
         */
        public volatile boolean cancelled;
        public FileContainer source;
        /**
         * The StartPlayTask this thread posted, kept so startPlayInternal can flag it and remove
         * it from the handler.
         */
        public CancellableTask innerPlayTask;

        public ParseConfigThread(FileContainer fileContainer) {
            this.source = fileContainer;
            setName(StringBuilderUtil.newStringBuilder("ParseConfigThread-")
                    .append(Integer.toHexString(fileContainer.hashCode())).toString());
            DebugLog.log(new StringBuilder().append(VodPlayerImpl.this).append(" create ParseConfigThread:")
                    .append(this).append(" with: "), source, TAG);
        }

        @Override
        public void run() {
            super.run();
            DebugLog.log(new StringBuilder().append(VodPlayerImpl.this).append(" run in [").append(getName())
                    .append("] with: "), source, TAG);
            // A thread cancelled before it starts work returns without touching the shared
            // configParser.
            if (cancelled) {
                DebugLog.log(new StringBuilder().append(VodPlayerImpl.this).append(" run canceled[1] in [")
                        .append(getName()).append("] with: "), source, TAG);
                return;
            }
            // Drops the previous parse state of the shared parser before parsing the new source on
            // this worker thread.
            configParser.release();
            int result = configParser.parseAndCreate(source, true, VodPlayerImpl.this.videoMode, 0,
                    BitmapDescriber.buildParseParams(config));
            // A newer startPlay may have superseded this one during the parse; the result is then
            // neither reported nor played.
            if (cancelled) {
                DebugLog.log(new StringBuilder().append(VodPlayerImpl.this).append(" run canceled[2] in [")
                        .append(getName()).append("] with: "), source, TAG);
                return;
            }
            Log.i(TAG, VodPlayerImpl.this + " run in [" + getName() + "] parse config="
                    + configParser.currentConfig + " ,result=" + result);
            if (result != TCEffectPlayerConstant.OK) {
                // Parse failures are reported on the main thread through the handler.
                handler.post(() -> notifyParseFailed(result));
                return;
            }
            // Returns false when the config is null or the thread was cancelled, and nothing is
            // posted in that case.
            if (!innerOnVideoConfigReady(configParser.currentConfig, source)) {
                return;
            }
            Log.i(TAG, VodPlayerImpl.this + " parse-config finish go innerStartPlay startInnerPlayerRunnable:" + innerPlayTask);
        }

        /**
         * Uses the parse result code itself as the event code sent to the listener.
         */
        private void notifyParseFailed(final int error) {
            final String errMsg = "[LITEAV_SDK] parse config failed with result = " + error;
            final ITCEffectPlayListener listener = VodPlayerImpl.this.playListener;
            if (listener != null) {
                listener.onPlayEvent(VodPlayerImpl.this, error, BitmapDescriber.BundleUtils.createMessageBundle(errMsg));
            }
        }

        /**
         * Publishes the parsed config, reports its width and height as event 200001, then posts
         * the play task. The event callback runs on the parse thread, not on the main thread.
         */
        private boolean innerOnVideoConfigReady(AnimConfig animConfig, FileContainer container) {
            if (animConfig == null || cancelled) {
                Log.i(TAG, this + " onVideoConfigReady return false and canceled:" + cancelled);
                return false;
            }
            // setSurface reads playInfo to choose between the split renderer and the surface
            // renderer.
            playInfo = animConfig;
            Bundle param = new Bundle();
            param.putInt("EVT_PARAM1", animConfig.width);
            param.putInt("EVT_PARAM2", animConfig.height);
            final ITCEffectPlayListener listener = VodPlayerImpl.this.playListener;
            if (listener != null) {
                listener.onPlayEvent(VodPlayerImpl.this, 200001, param);
            }
            // pendingSource is set before the task is posted. If the surface is not ready yet,
            // setSurface/onRenderReady re-post with this same source.
            // Checked again under the lock that startPlayInternal cancels with, so a cancel
            // either stops this post or finds the posted task.
            synchronized (VodPlayerImpl.this) {
                if (!cancelled) {
                    innerPlayTask = VodPlayerImpl.this.postPlayTask(pendingSource = container);
                }
            }
            return true;
        }

    }

    /**
     * Synchronized with startPlayInternal. It clears playPending, posts a new StartPlayTask to the
     * main-looper handler and returns the task so the caller can cancel it.
     */
    public final synchronized CancellableTask postPlayTask(FileContainer fileContainer) {
        playPending = false;
        CancellableTask innerPlayTask;
        handler.post(innerPlayTask = new StartPlayTask(VodPlayerImpl.this, fileContainer));
        return innerPlayTask;
    }

    /**
     * The most recently started parse thread; only startPlayInternal replaces it, under the
     * instance lock.
     */
    public ParseConfigThread parseThread;

    /**
     * In VIDEO_MODE_NONE there is no config to parse, so it clears playInfo and the parser and
     * posts the task right away; every other mode goes through a new parse thread.
     */
    public final synchronized void startPlayInternal(final FileContainer fileContainer) {
        if (videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            playInfo = null;
            if (configParser != null) {
                configParser.release();
            }
            pendingSource = fileContainer;
            // The nested lock is on the same monitor this synchronized method already holds, and
            // Java monitors are reentrant.
            synchronized (VodPlayerImpl.this) {
                playPending = false;
                CancellableTask innerPlayTask;
                handler.post(innerPlayTask = new StartPlayTask(VodPlayerImpl.this, fileContainer));
            }
            return;
        }
        Log.i(TAG, this + " startPlay start parse-config task cancel last: " + parseThread);
        // Cancels the previous parse before starting a new one, so an older source cannot start
        // playback after a newer startPlay.
        if (parseThread != null) {
            DebugLog.log(new StringBuilder().append(this).append(" cancel in [").append(parseThread.getName())
                    .append("] with: "), parseThread.source, TAG);
            parseThread.cancelled = true;
            if (parseThread.innerPlayTask != null) {
                DebugLog.log(new StringBuilder().append(this).append(" cancel runnable[")
                        .append(parseThread.innerPlayTask.cancelled).append("] in [").append(parseThread.getName())
                        .append("] with: "), parseThread.source, TAG);
                CancellableTask innerPlayTask = parseThread.innerPlayTask;
                // Flags the posted task as cancelled and also removes it from the queue in case it
                // has not run yet.
                innerPlayTask.cancelled = true;
                handler.removeCallbacks(innerPlayTask);
                parseThread.innerPlayTask = null;
            }
        }
        parseThread = new ParseConfigThread(fileContainer);
        Log.i(TAG, this + " startPlay start parse-config task for " + fileContainer);
        Log.i(TAG, this + " startPlay start parse-config task in  " + parseThread);
        parseThread.start();
    }

    public VodPlayerImpl(final Context context) {
        // The handler is bound to the main looper, so posted play tasks and listener notifications
        // run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        videoMode = TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL;
        Log.d(TAG, this + "" + "SdkVersion:" + TCEffectAnimView.getSdkVersion());
        player = new VodPlayerReflect(context);
        player.setRequestAudioFocus(false);
        player.resetConfig();
        // Created last, after the VOD player is set up.
        configParser = new ConfigManager(this);
    }

    @Override
    public void seekTo(final long time) {
        // Converts milliseconds to seconds: 2500 becomes 2.5f.
        player.seek(time / 1000.0f);
    }

    @Override
    public int startPlay(final String playUrl) {
        Log.i(TAG, this + "[startPlay] playUrl = " + playUrl);
        // A null or empty URL returns -10008 without notifying the listener.
        if (TextUtils.isEmpty(playUrl)) {
            return -10008;
        }
        // A null playerInstance is reported twice: the code is returned and the same code is
        // posted to the listener.
        if (player.playerInstance == null) {
            Log.e(TAG, this + "[startPlay] vodPlayer init failed, You need to add LiteAV SDK to your project");
            handler.post(() -> notifyInitFailed());
            return -10012;
        }
        // loads the Auth class before the license check
        int licenseState = Auth.state;
        if (!BeautyController.isAuthorized("tceffect_player")) {
            Log.e(TAG, this + "[startPlay] License checked failed! " + "tceffect player license required!");
            handler.post(() -> {
                ITCEffectPlayListener listener = playListener;
                if (listener != null) {
                    listener.onPlayEvent(this, -10009,
                            BitmapDescriber.BundleUtils.createMessageBundle("[LITEAV_SDK] License checked failed! tceffect player license required!"));
                }
            });
            return -10009;
        }
        // Stored before FileContainer is built, so the URL is kept even if construction throws.
        this.playUrl = playUrl;
        try {
            // The FileContainer constructor may throw FileNotFoundException, which is reported at
            // once on the calling thread as -10006.
            startPlayInternal(new FileContainer(playUrl));
        } catch (FileNotFoundException e) {
            Log.e(TAG, this + "[startPlayByFilePath] FileNotFoundException, error= " + e);
            if (playListener != null) {
                playListener.onPlayEvent(this, -10006, BitmapDescriber.BundleUtils.createMessageBundle("[LITEAV_SDK] play failed, error = " + e));
            }
            return 0;
        } catch (Throwable e) {
            Log.e(TAG, this + "[startPlayByFilePath] error= " + Log.getStackTraceString(e));
            if (playListener != null) {
                playListener.onPlayEvent(this, -20000, BitmapDescriber.BundleUtils.createMessageBundle(
                        StringBuilderUtil.newStringBuilder("[LITEAV_SDK] play failed error = ").append(Log.getStackTraceString(e)).toString()));
            }
            return 0;
        }
        return 0;
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        Log.i(TAG, this + " onSurfaceTextureDestroyed");
        surfaceReady = false;
        stopPlay(true);
        surfaceTexture = null;
    }

    @Override
    public void setAnimView(TCEffectAnimView view) {
        this.animView = view;
    }

    @Override
    public TCEffectAnimView getAnimView() {
        return animView;
    }

    @Override
    public void seekToProgress(float progress) {
        // progress is a fraction of getDuration(). With a duration of 8 and a progress of 0.25 it
        // seeks to 2, the same unit seekTo passes.
        float duration = player.getDuration();
        player.seek(duration * progress);
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void setStartTime(long timeMs) {
        startTimeMs = timeMs;
    }

    @Override
    public void setNativeHandle(long handle) {
        nativeHandle = handle;
    }

    @Override
    public void stopPlay(boolean isNeedClear) {
        Log.i(TAG, this + " stopPlay with clear = " + isNeedClear);
        if (isNeedClear) {
            surfaceReady = false;
        }
        playPending = false;
        player.setVodListener(null);
        if (isNeedClear) {
            player.setSurface(null);
        }
        player.stopPlay(isNeedClear);
        playListener = null;
        AbsRender render = this.renderer;
        if (render != null) {
            render.clear();
            this.renderer.release();
            this.renderer = null;
        }
        if (playerAssistor != null) {
            Log.i(TAG, "stopPlay destroy player assistor");
            AssistorFactory.destroy(playerAssistor);
            playerAssistor = null;
        }
    }

    private void notifyInitFailed() {
        ITCEffectPlayListener listener = playListener;
        if (listener != null) {
            listener.onPlayEvent(this, -10012,
                    BitmapDescriber.BundleUtils.createMessageBundle(
                            "[LITEAV_SDK] vodPlayer init failed, You need to add LiteAV SDK to your project"));
        }
    }

    /**
     * Returns the value it just assigned.
     */
    public static boolean setPlayPending(VodPlayerImpl vodPlayerImpl, boolean b) {
        return vodPlayerImpl.playPending = b;
    }

    @Override
    public void setConfig(final TCEffectConfig cfg) {
        config = cfg;
        player.setConfig(cfg);
        if (cfg != null && cfg.getCodecType() == TCEffectConfig.CodecType.TX_LITEAV_SDK && cfg.isEnableAudioFrameCallback()) {
            player.setVodAudioFrameDataListener(this::notifyAudioFrame);
        } else {
            player.setVodAudioFrameDataListener(null);
        }
    }

    @Override
    public TCEffectConfig.AnimType getAnimType() {
        return TCEffectConfig.AnimType.MP4;
    }

    @Override
    public void setPlayListener(final ITCEffectPlayListener listener) {
        // Also re-registers this as the VOD listener, which undoes the detach done by stopPlay.
        this.playListener = listener;
        player.setVodListener(this);
    }

    @Override
    public void setSurface(final SurfaceTexture surfaceTexture, final int width, final int height) {
        Log.i(TAG, this + " setAvailableSurfaceTexture [" + width + "," + height + "] surfaceTexture:" + surfaceTexture);
        Log.i(TAG, this + " preparedRender [" + width + "," + height + "] surfaceTexture:" + surfaceTexture);
        if (videoMode != TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE
                && (renderer == null || renderer.surfaceTexture != surfaceTexture)) {
            if (renderer != null) {
                renderer.release();
            }
            // The split renderer is chosen only when the parsed config is split and
            // VIDEO_MODE_SPLIT_HORIZONTAL. If playInfo is still null, for example when the surface
            // arrives before parsing ends, the surface renderer is used.
            renderer = playInfo != null && playInfo.isSplit
                    && playInfo.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL
                    ? new SplitEffectRenderer(surfaceTexture, width, height, VodPlayerImpl.this) :
                    new SurfaceEffectRenderer(surfaceTexture, width, height, VodPlayerImpl.this);
            Log.i(TAG, this + " preparedRender new render:" + renderer);
            renderer.pluginManager = plugin;
            renderer.config = config;
            this.surfaceTexture = surfaceTexture;
            return;
        }
        surfaceReady = true;
        if (playPending) {
            postPlayTask(pendingSource);
        }
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void onRenderReady(Surface surface) {
        Log.i(TAG, this + " [onRenderReady] surface:" + surface);
        handler.post(() -> {
            surfaceReady = true;
            if (playPending) {
                postPlayTask(pendingSource);
            }
        });
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        AbsRender render = this.renderer;
        if (render != null) {
            render.setViewportSize(width, height);
        }
    }

    @Override
    public void setVideoMode(final TCEffectPlayerConstant.VideoMode mode) {
        this.videoMode = mode;
    }

    @Override
    public void setRenderRotation(final int rotation) {
        player.setRenderRotation(rotation);
    }

    @Override
    public void setMute(final boolean mute) {
        player.setMute(mute);
    }

    @Override
    public int getFps() {
        AbsRender render = this.renderer;
        // Returns 0 while no renderer exists.
        return render != null ? render.getFps() : 0;
    }

    @Override
    public PluginManager getPluginManager() {
        return plugin;
    }

    @Override
    public void setMixFetchResourceHandler(final IFetchResource handler) {
        // Passed only to the plugin active at call time; with no active plugin the handler is
        // dropped and is not kept for later.
        if (plugin != null) {
            IAlphaAnimPlugin activePlugin = plugin.activePlugin;
            if (activePlugin != null) {
                activePlugin.setMixFetchResourceHandler(handler);
            }
        }
    }

    @Override
    public void setMixOnResourceClickListener(final OnResourceClickListener listener) {
        if (plugin != null) {
            IAlphaAnimPlugin activePlugin = plugin.activePlugin;
            if (activePlugin != null) {
                activePlugin.setMixOnResourceClickListener(listener);
            }
        }
    }

    @Override
    public void setRate(final float rate) {
        player.setRate(rate);
    }


    private void notifyAudioFrame(final TCEffectAudioFrameData frameData) {
        // Reads the field on each frame, so setAudioFrameListener can swap or clear the receiver
        // while playback runs.
        if (audioFrameListener != null) {
            audioFrameListener.onAudioFrameData(frameData);
        }
    }

    @Override
    public ConfigManager getMediaInfo() {
        return configParser;
    }

    @Override
    public void onPlayEvent(Object player, int event, Bundle param) {
        if (event != TXVodConstants.VOD_PLAY_EVT_PLAY_PROGRESS) {
            Log.i(TAG, this + " [VOD] onPlayEvent event:" + event);
        }
        if (event == TXVodConstants.VOD_PLAY_EVT_CHANGE_RESOLUTION) {
            int videoWidth = param.getInt("EVT_PARAM1", 0);
            int videoHeight = param.getInt("EVT_PARAM2", 0);
            // Only when a renderer exists and updateSize returns true does the listener get 200003
            // with the config's size and the renderer get renderCreate. Even when updateSize
            // returns false, the renderer still receives the raw video size below.
            if (renderer != null && configParser.updateSize(videoWidth, videoHeight)) {
                if (playListener != null && configParser.currentConfig != null) {
                    Bundle eventParam = new Bundle();
                    eventParam.putInt("EVT_PARAM1", configParser.currentConfig.width);
                    eventParam.putInt("EVT_PARAM2", configParser.currentConfig.height);
                    this.playListener.onPlayEvent(this, 200003, eventParam);
                }
                renderer.renderCreate(configParser.currentConfig);
            }
            if (renderer != null) {
                renderer.updateVideoSize(videoWidth, videoHeight);
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_PLAY_END) {
            // Clears the last frame when playback ends, unless the config asks to keep it.
            if (!BitmapDescriber.isKeepLastFrame(this.config) && renderer != null) {
                renderer.clear();
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_LOOP_ONCE_COMPLETE) {
            if (renderer != null) {
                renderer.onLoopStart();
            }
            Log.i(TAG, this + " [VOD] REPORT_INFO_ON_PLAY_EVT_LOOP_ONCE_COMPLETE with loopCount:" + this.loopCount + ",remainLoopCount:" + this.remainLoopCount);
            // Example: with remainLoopCount 1, this completion lowers it to 0 and switches looping
            // off, so the current play is the last one. At 0 nothing changes.
            if (this.remainLoopCount > 0) {
                this.remainLoopCount = this.remainLoopCount - 1;
                this.player.setLoop(this.remainLoopCount > 0);
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_RCV_FIRST_I_FRAME && playListener != null && this.player != null) {
            AnimConfig currentConfig = configParser.currentConfig;
            if (currentConfig != null) {
                int width = currentConfig.width;
                int height = currentConfig.height;
                float duration = this.player.getDuration();
                TCEffectAnimInfo.MixInfo mixInfo = plugin.activePlugin.getMixInfo();
                TCEffectAnimInfo animInfo = new TCEffectAnimInfo(
                        1, (long) (duration * 1000.0F), width, height, configParser.currentConfig.extraInfo, mixInfo);
                this.playListener.onPlayEvent(this, 200004, BitmapDescriber.AnimInfoUtils.toBundle(animInfo));
                Log.i(TAG, this + "[VOD]" + " onPlayEvent callback animInfo : " + BitmapDescriber.AnimInfoUtils.toJson(animInfo));
            }
        }
        // Forwarded only while a listener is set; stopPlay clears it.
        if (playListener != null) {
            playListener.onPlayEvent(this, event, param);
        }
    }

    @Override
    public String toString() {
        return StringBuilderUtil.newStringBuilder("VodPlayerImpl@").append(Integer.toHexString(hashCode())).toString();
    }

}
