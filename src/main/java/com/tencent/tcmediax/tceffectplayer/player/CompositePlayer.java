/*
 * Plays an effect animation through one of three backends (a VOD player, an MC decoder or the MP
 * player) and drives a renderer that draws the decoded frames onto a SurfaceTexture. startPlay
 * checks the URL and the license. startParseConfig then parses the file's config on a
 * ParseConfigThread, or skips parsing in VIDEO_MODE_NONE, and innerStartPlay posts a start task to
 * the main thread; the returned CancellableTask lets a newer start cancel an older one. A start
 * deferred through playPending is replayed by setSurface or onSurfaceReady once the surface is
 * available. Most control calls go to the VOD player when it exists, else MC, else MP. Backend
 * events from onPlayEvent, VodPlayerListener and McListener all reach the one
 * ITCEffectPlayListener.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.tencent.rtmp.TXVodConstants;
import com.tencent.tcmediax.impl.TCMediaXBase.BeautyController;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.assistor.AssistorFactory;
import com.tencent.tcmediax.tceffectplayer.assistor.PlayerAssistor;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;
import com.tencent.tcmediax.tceffectplayer.decode.AbstractVideoDecoder;
import com.tencent.tcmediax.tceffectplayer.decode.AudioPlayer;
import com.tencent.tcmediax.tceffectplayer.decode.DecodeListener;
import com.tencent.tcmediax.tceffectplayer.decode.MediaCodecPlayer;
import com.tencent.tcmediax.tceffectplayer.file.FileContainer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.AdvMPPlayer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.CancellableTask;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.tceffectplayer.render.AbsRender;
import com.tencent.tcmediax.tceffectplayer.render.SplitEffectRenderer;
import com.tencent.tcmediax.tceffectplayer.render.SurfaceEffectRenderer;
import com.tencent.tcmediax.tceffectplayer.utils.Auth;
import com.tencent.tcmediax.tceffectplayer.vodreflect.VodPlayerReflect;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.utils.Log;

import java.io.FileNotFoundException;

/*
 * Player for (MC + VOD + MP)
 */
public class CompositePlayer implements PlayerHandle, VodPlayerReflect.VodPlayEventListener, AbsRender.SurfaceCallback {

    private static final String TAG = "TCEffect.MP.VOD.MC";
    /**
     * Created in the constructor and final, so it is never null; the MP branches below therefore
     * run whenever neither vodPlayer nor mcPlayer is set.
     */
    public final AdvMPPlayer mpPlayer;
    /**
     * Shared with ParseConfigThread, which releases and refills it. Its currentConfig supplies
     * width, height and extra info to the start, size-change and first-frame events.
     */
    public final ConfigManager configParser;
    public final PluginManager mixController = new PluginManager(this);
    /**
     * The MC backend. VodPlayerListener.onError creates it after an MP failure, and
     * McListener.onError clears it. stopPlay stops it but keeps the reference, so restarting the
     * same URL reuses it.
     */
    public MediaCodecPlayer mcPlayer;
    /**
     * The VOD backend, checked first by the routing methods. onPlayEvent drops it on a negative
     * event; stopPlay keeps it.
     */
    public VodPlayerReflect vodPlayer;
    public Context context;

    /**
     * playUrl is the current request and lastPlayUrl the one before it; innerStartPlay compares
     * the two to decide whether an existing backend can be restarted.
     */
    public String playUrl;
    public String lastPlayUrl;
    /**
     * The container handed to the latest start. setSurface and onSurfaceReady replay pending
     * starts with it, and VodPlayerListener.onError reopens it with MC.
     */
    public FileContainer fileContainer;
    /**
     * The newest parse thread; startParseConfig cancels it before replacing it.
     */
    public ParseConfigThread configThread;
    public ITCEffectPlayListener playListener;
    public SurfaceTexture surfaceTexture;
    public AbsRender renderer;
    /**
     * Start tasks, the license failure, parse failures and most listener events are posted here so
     * they run on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public PlayerAssistor playerAssistor;
    /**
     * The config stored by the last parse that finished without being cancelled; set to null in
     * VIDEO_MODE_NONE. setSurface picks the renderer type from it, and the MC fallback receives it
     * as progressInfo.
     */
    public AnimConfig videoConfig;
    public int renderRotation;
    public int renderMode;

    /**
     * loopCount is the requested count. remainLoopCount counts the repeats VOD may still make and
     * is consumed only in onPlayEvent.
     */
    public int loopCount = 1, remainLoopCount = 0;
    /**
     * playPending marks a start waiting for the surface. surfaceAvailable is set once the surface
     * or renderer is ready and cleared by surface destruction or stopPlay(true). muted is kept so
     * that a later MC fallback starts with the same mute state.
     */
    public boolean playPending, surfaceAvailable, muted;
    public TCEffectConfig effectConfig;
    public TCEffectAnimView animView;
    public float playRate;

    @Override
    public ConfigManager getMediaInfo() {
        return configParser;
    }

    @Override
    public void setRenderRotation(int rotation) {
        // An unchanged rotation is ignored. The new value is stored even when only MC or MP
        // exists, and those backends do not apply it.
        if (renderRotation != rotation) {
            renderRotation = rotation;
            if (vodPlayer != null) {
                vodPlayer.setRenderRotation(rotation);
            } else if (mcPlayer != null) {
                Log.w("TCEffect.MCPlayer", "setRenderRotation for MCPlayer is NOT support now!");
            } else if (mpPlayer != null) {
                Log.w("TCEffect.AdvMPPlayer", mpPlayer + " setRenderRotation for AdvMPPlayer is NOT support now!");
            }
        }
    }

    @Override
    public void setRenderMode(int renderMode) {
        // Same rule as setRenderRotation: an unchanged value is ignored, and only VOD applies the mode.
        if (this.renderMode == renderMode) return;
        this.renderMode = renderMode;
        if (vodPlayer != null) {
            vodPlayer.setRenderMode(renderMode);
        } else if (mcPlayer != null) {
            Log.w("TCEffect.MCPlayer", "setRenderMode for MCPlayer is NOT support now!");
        } else if (mpPlayer != null) {
            Log.w("TCEffect.AdvMPPlayer", mpPlayer + " setRenderRotation for AdvMPPlayer is NOT support now!");
        }
    }

    @Override
    public void setRate(float rate) {
        // Stored on every call with no unchanged-value check, unlike rotation and mode; only VOD
        // applies it.
        playRate = rate;
        if (vodPlayer != null) {
            vodPlayer.setRate(rate);
        } else if (mcPlayer != null) {
            Log.w("TCEffect.MCPlayer", "setRate for MCPlayer is NOT support now!");
        } else if (mpPlayer != null) {
            Log.w("TCEffect.AdvMPPlayer", mpPlayer + " setRate for AdvMPPlayer is NOT support now!");
        }
    }

    /**
     * The listener for the MP backend, an AdvMPPlayer.PlayerListener; there is one instance per
     * player.
     */
    public final AdvMPPlayer.PlayerListener vodListener = new VodPlayerListener(this);

    /**
     * The decode callbacks for the MC backend; there is one instance per player.
     */
    public final DecodeListener mcListener = new McListener(this);

    @Override
    public int startPlay(String playUrl) {//MP+MC+VOD startPlay
        Log.i(TAG, this + " [startPlay], playUrl = " + playUrl);
        if (TextUtils.isEmpty(playUrl)) {
            return -10008;
        }

        // read before the license check
        int authState = Auth.state;
        if (!BeautyController.isAuthorized("tceffect_player")) {
            Log.e(TAG, this + " [startPlay], License checked failed! tceffect player license required!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLicenseFailed();
                }
            });
            return -10009;
        }

        // Shifting the URLs lets a repeated URL reuse the backend. Calling startPlay("a") twice
        // leaves both fields as "a", so the second innerStartPlay takes the reuse path; on the
        // very first play lastPlayUrl is null.
        lastPlayUrl = this.playUrl;
        this.playUrl = playUrl;
        try {
            // The FileContainer constructor is what can throw FileNotFoundException. Parsing runs
            // on another thread, so parse errors come back as events rather than exceptions here.
            startParseConfig(new FileContainer(playUrl));
        } catch (FileNotFoundException e) {
            Log.e(TAG, this + " [startPlayByFilePath] FileNotFoundException, error= " + e);

            if (playListener != null) {
                playListener.onPlayEvent(this, -10006, BitmapDescriber.BundleUtils.createMessageBundle("[MP+MC+VOD] play failed, error = " + e));
            }
        } catch (Throwable e) {
            Log.e(TAG, this + " [startPlayByFilePath] error= " + Log.getStackTraceString(e));
            if (playListener != null) {
                playListener.onPlayEvent(this, -20000, BitmapDescriber.BundleUtils.createMessageBundle(new StringBuilder().append("[MP+MC+VOD] play failed error = ").append(Log.getStackTraceString(e)).toString()));
            }
        }
        return 0;
    }

    @Override
    public TCEffectConfig.AnimType getAnimType() {
        return TCEffectConfig.AnimType.MP4;
    }

    /**
     * Synchronized like the innerStartPlay methods and like the post inside ParseConfigThread.
     * Cancelling an older thread and its posted start therefore cannot interleave with that thread
     * scheduling a start.
     */
    public final synchronized void startParseConfig(FileContainer fileContainer) {
        // VIDEO_MODE_NONE needs no config: the old config is dropped and play starts directly,
        // with no thread.
        if (videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            videoConfig = null;
            ConfigManager configParser = this.configParser;
            if (configParser != null) {
                configParser.release();
            }
            this.fileContainer = fileContainer;
            innerStartPlay(fileContainer);
            return;
        }
        Log.i(TAG, this + " startPlay start parse-config task cancel last: " + this.configThread);
        ParseConfigThread lastThread = this.configThread;
        if (lastThread != null) {
            DebugLog.log(new StringBuilder().append(this).append(" cancel in [").append(lastThread.getName())
                    .append("] startInnerPlayerRunnable:").append(lastThread.startRunnable).append(", with: "), lastThread.fileContainer, TAG);
            // The flag makes the old thread return at its next check. A start task that was
            // already posted but has not run is also marked cancelled and removed from the main
            // queue.
            lastThread.canceled = true;
            if (lastThread.startRunnable != null) {
                DebugLog.log(new StringBuilder().append(this).append(" cancel runnable:").append(lastThread.startRunnable).append(" in [")
                        .append(lastThread.getName()).append("] with: "), lastThread.fileContainer, TAG);
                CancellableTask startRunnable = lastThread.startRunnable;
                startRunnable.cancelled = true;
                mainHandler.removeCallbacks(startRunnable);
                lastThread.startRunnable = null;
            }
        }
        // Each start gets a fresh thread, because a Java Thread can be started only once.
        this.configThread = new ParseConfigThread(fileContainer);
        Log.i(TAG, this + " startPlay start parse-config task for " + fileContainer);
        Log.i(TAG, this + " startPlay start parse-config task in  " + this.configThread);
        this.configThread.start();
    }

    /**
     * Parses the config off the main thread and, unless cancelled, schedules the start. canceled
     * is volatile because startParseConfig writes it from another thread. startRunnable holds the
     * posted task so it can be withdrawn.
     */
    public class ParseConfigThread extends Thread {
        public volatile boolean canceled;
        public CancellableTask startRunnable;
        public FileContainer fileContainer;


        public ParseConfigThread(FileContainer fileContainer) {
            // Named after the container's hash so the log lines of one parse can be traced.
            this.setName(new StringBuilder().append("ParseConfigThread-").append(Integer.toHexString(fileContainer.hashCode())).toString());
            this.fileContainer = fileContainer;
            DebugLog.log(new StringBuilder().append(CompositePlayer.this).append(" create ParseConfigThread:").append(this).append(" with: "), this.fileContainer, TAG);
        }

        @Override
        public void run() {
            super.run();
            DebugLog.log(new StringBuilder().append(CompositePlayer.this).append(" run in [").append(this.getName()).append("] with: "), fileContainer, TAG);
            // Checked before and after the parse, because a newer start may cancel while parsing
            // runs. A thread cancelled during the parse returns without storing its config or
            // starting play.
            if (canceled) {
                DebugLog.log(new StringBuilder().append(CompositePlayer.this).append(" run canceled[1] in [").append(this.getName()).append("] with: "), fileContainer, TAG);
                return;
            }
            configParser.release();

            // Parses with the current videoMode and with parse params built from effectConfig. Any
            // result other than OK is posted to the listener, using the result itself as the event
            // code.
            int ret = configParser.parseAndCreate(fileContainer, true, videoMode, 0, BitmapDescriber.buildParseParams(effectConfig));

            if (canceled) {
                DebugLog.log(new StringBuilder().append(CompositePlayer.this).append(" run canceled[2] in [").append(this.getName()).append("] with: "), fileContainer, TAG);
                return;
            }
            Log.i(TAG, CompositePlayer.this + " run in [" + this.getName() + "] parse config=" + configParser.currentConfig + " ,result=" + ret);

            if (ret != TCEffectPlayerConstant.OK) {
                mainHandler.post(() -> reportParseFailure(ret));
                return;
            }
            AnimConfig animConfig = configParser.currentConfig;
            // A successful parse that leaves a null config falls through to the log-only branch,
            // so no start is posted.
            if (null != animConfig && !this.canceled) {
                videoConfig = animConfig;
                // The 200001 event, carrying the config's width and height, is sent from this
                // parse thread rather than posted.
                Bundle params = new Bundle();
                params.putInt("EVT_PARAM1", animConfig.width);
                params.putInt("EVT_PARAM2", animConfig.height);
                if (playListener != null) {
                    playListener.onPlayEvent(CompositePlayer.this, 200001, params);
                }
                // Stored before the start is posted, so setSurface and onSurfaceReady can replay
                // it if the start is deferred.
                CompositePlayer.this.fileContainer = fileContainer;
                // The returned task is kept so a later startParseConfig can cancel it before it
                // runs. Checked again under the lock that startParseConfig cancels with, so a
                // cancel either stops this post or finds the posted task.
                synchronized (CompositePlayer.this) {
                    if (!canceled) {
                        startRunnable = innerStartPlay(fileContainer);
                    }
                }
                Log.i(TAG, new StringBuilder().append(CompositePlayer.this).append(" parse-config finish go innerStartPlay startInnerPlayerRunnable:").append(startRunnable).toString());
            } else {
                Log.i(TAG, new StringBuilder().append(this).append(" onVideoConfigReady return false and canceled:").append(this.canceled).toString());
            }
        }

        private void reportParseFailure(int result) {
            if (playListener != null) {
                playListener.onPlayEvent(CompositePlayer.this, result, BitmapDescriber.BundleUtils.createMessageBundle("[MP+MC+VOD] parse config failed with result = " + result));
            }
        }
    }

    @Override
    public TCEffectAnimView getAnimView() {
        return animView;
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        Log.i(TAG, this + " onSurfaceTextureDestroyed");
        this.surfaceAvailable = false;
        this.stopPlay(true);
        this.surfaceTexture = null;
    }

    @Override
    public int getTextureId() {
        // Returns 0 when no renderer exists.
        if (renderer != null) {
            return renderer.getTextureId();
        }
        return 0;
    }

    /**
     * Posts an MC start task to the main thread and returns it so a newer startParseConfig can
     * cancel it. Clearing playPending first keeps an earlier deferred start from being replayed on
     * top of this one.
     */
    public final synchronized CancellableTask innerStartPlayForMc(FileContainer fileContainer) {
        Log.i(TAG, this + " [MC] innerStartPlayForMC fileContainer:" + fileContainer);
        playPending = false;
        CompositeMcStartPlayTask task = new CompositeMcStartPlayTask(this, fileContainer);
        mainHandler.post(task);
        return task;
    }

    @Override
    public void onDetachedFromWindow() {
        // Only the MP backend is released here. Its listener and surface are detached first, so
        // callbacks raised during release do not reach this player.
        Log.i(TAG, this + " onDetachedFromWindow :" + mpPlayer);
        mpPlayer.listener = null;
        mpPlayer.setSurface(null);
        mpPlayer.release();
    }

    @Override
    public PluginManager getPluginManager() {
        return mixController;
    }

    @Override
    public void requestUpdateResource() {
        // The renderer reloads resources only when the plugin manager reports a change.
        boolean ret = mixController.updateResources();
        if (ret && renderer != null) {
            renderer.postReloadResources();
        }
    }

    @Override
    public boolean isPlaying() {
        // Uses the same priority as the other controls. MP counts as playing only when it is not
        // idle and its own playing flag is set.
        if (vodPlayer != null) {
            return vodPlayer.isPlaying();
        } else if (mcPlayer != null) {
            return mcPlayer.playing;
        }
        return mpPlayer != null && !mpPlayer.isIdle() && mpPlayer.playing;
    }

    @Override
    public void pause() {
        Log.i(TAG, this + " pause");
        if (vodPlayer != null) {
            Log.i(TAG, this + " pause VOD");
            vodPlayer.pause();
        } else if (mcPlayer != null) {
            Log.i(TAG, this + " pause MC");
            // Pausing MC only sets flags.
            MediaCodecPlayer mediaCodecPlayer = mcPlayer;
            AbstractVideoDecoder videoDecoder = mediaCodecPlayer.videoDecoder;
            if (videoDecoder != null) {
                videoDecoder.paused = true;
            }
            AudioPlayer audioPlayer = mediaCodecPlayer.audioPlayer;
            if (audioPlayer != null) {
                audioPlayer.paused = true;
            }
            // Clearing playing makes isPlaying report false for MC.
            mediaCodecPlayer.playing = false;
        } else if (mpPlayer != null) {
            Log.i(TAG, this + " pause MP");
            mpPlayer.pause();
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, this + " resume");
        if (vodPlayer != null) {
            Log.i(TAG, this + " resume VOD");
            vodPlayer.resume();
        } else if (mcPlayer != null) {
            Log.i(TAG, this + " resume MC");
            // Unlike pause, resume calls the resume methods of the decoder and the audio player
            // instead of setting flags.
            MediaCodecPlayer mediaCodecPlayer = mcPlayer;
            AbstractVideoDecoder videoDecoder = mediaCodecPlayer.videoDecoder;
            if (videoDecoder != null) {
                videoDecoder.resume();
            }
            AudioPlayer audioPlayer = mediaCodecPlayer.audioPlayer;
            if (audioPlayer != null) {
                audioPlayer.resume();
            }
            mediaCodecPlayer.playing = true;
        } else if (mpPlayer != null) {
            Log.i(TAG, this + " resume MP");
            mpPlayer.resume();
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (vodPlayer != null) {
            // VOD seeks in seconds, so 1500 ms becomes 1.5.
            vodPlayer.seek((float) positionMs / 1000);
        } else if (mcPlayer != null) {
            Log.w("TCEffect.MCPlayer", "seekTo for MCPlayer is NOT support now!");
        } else if (mpPlayer != null) {
            Log.w("TCEffect.AdvMPPlayer", mpPlayer + " seek for AdvMPPlayer is NOT support now!");
        }
    }

    /**
     * The default mode. setVideoMode changes it, and the next startParseConfig, the parse thread
     * and setSurface read it. VIDEO_MODE_NONE skips both config parsing and renderer creation in
     * setSurface.
     */
    public TCEffectPlayerConstant.VideoMode videoMode = TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL;

    /**
     * Works like innerStartPlayForMc but posts a VOD start task.
     */
    public final synchronized CancellableTask innerStartPlayForVod(FileContainer fileContainer) {
        Log.i(TAG, this + " [VOD] innerStartPlayForVOD fileContainer:" + fileContainer);
        playPending = false;
        CompositeVodStartPlayTask task = new CompositeVodStartPlayTask(this, fileContainer);
        mainHandler.post(task);
        return task;
    }

    /**
     * When the URL is the same as before and a VOD or MC player still exists, play restarts on
     * that backend. Otherwise a CompositeStartPlayTask is posted to the main thread.
     */
    public final synchronized CancellableTask innerStartPlay(FileContainer fileContainer) {
        Log.i(TAG, this + " innerStartPlay fileContainer:" + fileContainer);

        // playUrl must be non-null here; startPlay sets it before any start.
        if (playUrl.equals(lastPlayUrl)) {
            if (vodPlayer != null) {
                Log.i(TAG, this + " innerStartPlay use last VOD directly SurfaceAvailable:" + surfaceAvailable);
                return innerStartPlayForVod(fileContainer);
            } else if (mcPlayer != null) {
                Log.i(TAG, this + " innerStartPlay use last MC directly SurfaceAvailable:" + surfaceAvailable);
                return innerStartPlayForMc(fileContainer);
            }
        }
        // A fresh start task is posted when the URL changed or when no VOD or MC backend remains,
        // as on the first play. playPending is cleared for the same reason as in
        // innerStartPlayForMc.
        playPending = false;
        CompositeStartPlayTask task = new CompositeStartPlayTask(this, fileContainer);
        Log.i(TAG, this + " innerStartPlay post play task!");
        mainHandler.post(task);
        return task;
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture, final int width, final int height) {
        Log.i(TAG, this + " setAvailableSurfaceTexture [" + width + "," + height + "] surfaceTexture:" + surfaceTexture);
        Log.i(TAG, this + " preparedRender [" + width + "," + height + "] surfaceTexture:" + surfaceTexture);

        // Outside VIDEO_MODE_NONE, a new texture gets a new renderer: the old one is released and
        // this call returns before setting surfaceAvailable. That flag and any pending start are
        // left to onSurfaceReady, which onRenderReady posts. A repeat call with the same texture
        // falls through to the code below.
        if (videoMode != TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
            if (this.renderer == null || this.renderer.surfaceTexture != surfaceTexture) {
                if (this.renderer != null) {
                    this.renderer.release();
                }
                // The split renderer is used only when a parsed config says split and its mode is
                // SPLIT_HORIZONTAL. Otherwise, including when no parse has finished yet, the
                // surface renderer is used.
                if (null != this.videoConfig
                        && this.videoConfig.isSplit
                        && this.videoConfig.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL) {
                    this.renderer = new SplitEffectRenderer(surfaceTexture, width, height, this);
                } else {
                    this.renderer = new SurfaceEffectRenderer(surfaceTexture,
                            width, height, this);
                }
                Log.i(TAG, this + " preparedRender new render:" + this.renderer);
                // Gives the renderer this player's plugin manager, the same one that
                // requestUpdateResource refreshes.
                this.renderer.pluginManager = mixController;
                this.surfaceTexture = surfaceTexture;
                return;
            }
        }

        // Reached in VIDEO_MODE_NONE or when the renderer already wraps this texture; a start
        // deferred through playPending is replayed with the stored container.
        this.surfaceAvailable = true;
        if (playPending) {
            innerStartPlay(fileContainer);
        }
        this.surfaceTexture = surfaceTexture;
    }


    @Override
    public void onRenderReady(Surface surface) {
        Log.i(TAG, this + " [onRenderReady] surface:" + surface);
        // Posted so that surfaceAvailable and any replayed start are handled on the main thread,
        // whichever thread calls onRenderReady.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSurfaceReady();
            }
        });
    }

    private void onSurfaceReady() {
        surfaceAvailable = true;
        if (playPending) {
            innerStartPlay(fileContainer);
        }
    }

    @Override
    public void setAnimView(TCEffectAnimView animView) {
        this.animView = animView;
    }

    @Override
    public void stopPlay(boolean clearLastFrame) {
        Log.i(TAG, this + " stopPlay with clear = " + clearLastFrame);
        if (clearLastFrame) {
            surfaceAvailable = false;
        }
        playPending = false;
        if (vodPlayer != null) {
            Log.i(TAG, this + " stopPlay with VOD");
            // VOD's listener is detached before the stop, so events raised by the stop do not
            // reach onPlayEvent; setPlayListener attaches it again.
            vodPlayer.setVodListener(null);
            vodPlayer.setSurface(null);
            vodPlayer.stopPlay(clearLastFrame);
        } else if (mcPlayer != null) {
            Log.i(TAG, this + " stopPlay with MC");
            mcPlayer.setSurface(null);
            mcPlayer.stop();
        } else {
            Log.i(TAG, this + " stopPlay with MP, already released? : " + mpPlayer.isIdle() + " for :" + mpPlayer);
            // An idle MP player is treated as already released and left alone.
            if (!mpPlayer.isIdle()) {
                mpPlayer.listener = null;
                mpPlayer.setSurface(null);
                mpPlayer.stop();
                Log.i(TAG, this + " stopPlay with MP finish for :" + mpPlayer);
            }
        }
        // The renderer is cleared before release, then dropped, so later events skip it.
        if (renderer != null) {
            renderer.clear();
            renderer.release();
            renderer = null;
        }
        if (playerAssistor != null) {
            Log.i(TAG, this + " stopPlay destroy player assistor:" + playerAssistor);
            AssistorFactory.destroy(playerAssistor);
            playerAssistor = null;
        }
    }

    /**
     * Builds the parser and the MP player, the two members that exist for the player's whole life;
     * the other backends and the renderer are set up later.
     */
    public CompositePlayer(Context context) {
        Log.i(TAG, "create new " + this + " with SdkVersion:" + TCEffectAnimView.getSdkVersion());
        this.context = context;
        configParser = new ConfigManager(this);
        mpPlayer = new AdvMPPlayer();
    }

    private void notifyLicenseFailed() {
        if (playListener != null) {
            playListener.onPlayEvent(this, -10009,
                    BitmapDescriber.BundleUtils.createMessageBundle("[MP+MC+VOD] License checked failed! tceffect player license required!"));
        }

    }

    @Override
    public void setPlayListener(ITCEffectPlayListener l) {
        this.playListener = l;
        if (vodPlayer != null) {
            vodPlayer.setVodListener(this);
        }
    }

    @Override
    public void setConfig(TCEffectConfig config) {
        effectConfig = config;
        if (mpPlayer != null) {
            mpPlayer.config = config;
        }
    }

    @Override
    public void setVideoMode(TCEffectPlayerConstant.VideoMode mode) {
        videoMode = mode;
    }

    @Override
    public void setMixFetchResourceHandler(IFetchResource handler) {
        IAlphaAnimPlugin activePlugin = this.mixController.activePlugin;
        if (activePlugin != null) {
            activePlugin.setMixFetchResourceHandler(handler);
        }
    }

    @Override
    public void setMixOnResourceClickListener(OnResourceClickListener listener) {
        IAlphaAnimPlugin activePlugin = this.mixController.activePlugin;
        if (activePlugin != null) {
            activePlugin.setMixOnResourceClickListener(listener);
        }
    }

    /**
     * A static helper that sets the flag and returns the same value, so a caller can set and test
     * it in one expression.
     */
    public static boolean setPlayPending(CompositePlayer player, boolean pending) {
        player.playPending = pending;
        return pending;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("(MP+MC+VOD)@").append(Integer.toHexString(hashCode())).toString();
    }

    @Override
    public void onPlayEvent(Object source, final int event, final Bundle param) {
        // Progress events are left out of the log because they arrive on every progress tick.
        if (event != TXVodConstants.VOD_PLAY_EVT_PLAY_PROGRESS) {
            Log.i(TAG, this + " [VOD] onPlayEvent event:" + event);
        }
        if (event == TXVodConstants.VOD_PLAY_EVT_CHANGE_RESOLUTION) {
            // Both values default to 0 when the bundle carries no size.
            int width = param.getInt("EVT_PARAM1", 0);
            int height = param.getInt("EVT_PARAM2", 0);

            if (null != renderer) {
                ConfigManager configManager = configParser;
                // updateSize returns true on a change. The listener then gets 200003 with the
                // config size, and the renderer is rebuilt from the config. updateVideoSize runs on
                // every 2009, whether the size changed or not.
                if (configManager.updateSize(width, height)) {
                    ITCEffectPlayListener listener = playListener;
                    if (listener != null && configParser.currentConfig != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("EVT_PARAM1", configParser.currentConfig.width);
                        bundle.putInt("EVT_PARAM2", configParser.currentConfig.height);

                        listener.onPlayEvent(this, 200003, bundle);
                    }

                    renderer.renderCreate(configParser.currentConfig);
                }
            }
            if (null != renderer) {
                renderer.updateVideoSize(width, height);
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_PLAY_END) {
            // At play end the last frame is cleared unless the config asks to keep it.
            if (!BitmapDescriber.isKeepLastFrame(effectConfig)) {
                if (null != renderer) {
                    renderer.clear();
                }
            }
        } else if (event == TXVodConstants.VOD_PLAY_EVT_LOOP_ONCE_COMPLETE) {
            // The renderer is told of each loop start first. With setLoopCount(3), looping is on
            // and remainLoopCount is 2. The first completion leaves 1 and looping stays on; the
            // second leaves 0 and turns looping off, so the file plays 3 times.
            if (renderer != null) {
                renderer.onLoopStart();
            }
            Log.i(TAG, this + " [VOD] REPORT_INFO_ON_PLAY_EVT_LOOP_ONCE_COMPLETE with loopCount:" + loopCount + ",remainLoopCount:" + remainLoopCount);
            if (remainLoopCount > 0) {
                remainLoopCount--;
                vodPlayer.setLoop(remainLoopCount > 0);
            }

        } else if (event == TXVodConstants.VOD_PLAY_EVT_RCV_FIRST_I_FRAME) {
            // The 200004 event carries the config size and VOD's duration multiplied by 1000, so
            // 2.5 becomes 2500. Nothing is sent without a parsed config.
            if (playListener != null && vodPlayer != null) {
                AnimConfig animConfig = configParser.currentConfig;
                if (animConfig != null) {
                    int width = animConfig.width;
                    int height = animConfig.height;
                    float duration = vodPlayer.getDuration();
                    TCEffectAnimInfo.MixInfo mixInfo = mixController.activePlugin.getMixInfo();
                    TCEffectAnimInfo animInfo = new TCEffectAnimInfo(1, (long) (duration * 1000), width, height, configParser.currentConfig.extraInfo, mixInfo);

                    Log.i(TAG, this + " [VOD] onPlayEvent callback animInfo : " + BitmapDescriber.AnimInfoUtils
                            .toJson(animInfo));
                    playListener.onPlayEvent(this, 200004,
                            BitmapDescriber.AnimInfoUtils.toBundle(animInfo));
                }

            }

        } else if (event < 0) {
            // Any negative event stops VOD with the frame cleared and drops it, so later calls go
            // to MC or MP.
            Log.i(TAG, this + " [VOD] onPlayEvent destroy VOD");
            vodPlayer.stopPlay(true);
            vodPlayer = null;
        }
        if (playListener != null) {
            playListener.onPlayEvent(this, event, param);
        }
    }

    @Override
    public void setMute(boolean mute) {
        // Stored so that a later MC fallback starts muted the same way. On MP, an existing
        // MediaPlayer gets volume 0 when muted and 1 otherwise.
        muted = mute;
        if (vodPlayer != null) {
            vodPlayer.setMute(mute);
        } else {
            MediaCodecPlayer mediaCodecPlayer = mcPlayer;
            if (mediaCodecPlayer != null) {
                mediaCodecPlayer.mute = mute;
                AudioPlayer audioPlayer = mediaCodecPlayer.audioPlayer;

                if (audioPlayer != null) {
                    audioPlayer.muted = mute;
                }
            } else if (mpPlayer != null) {
                AdvMPPlayer advMPPlayer = mpPlayer;

                advMPPlayer.muted = mute;
                MediaPlayer mediaPlayer = advMPPlayer.mediaPlayer;

                if (mediaPlayer != null) {
                    float volume = mute ? 0 : 1;
                    mediaPlayer.setVolume(volume, volume);
                }
            }
        }
    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public void setLoopCount(int loopCount) {
        // remainLoopCount is reset on every call and set again only for VOD, where onPlayEvent
        // counts it down. MC and MP take the count directly. A count of 1 means a single play: VOD
        // looping stays off and nothing remains.
        this.loopCount = loopCount;
        boolean loop = false;
        remainLoopCount = 0;
        if (vodPlayer != null) {
            if (loopCount != 1) {
                loop = true;
            }
            vodPlayer.setLoop(loop);
            // a count of zero or less loops almost without end
            remainLoopCount = loopCount <= 0 ? Integer.MAX_VALUE - 1 : loopCount - 1;
            Log.d(TAG, this + " setLoopCount for VOD loopCount:" + loopCount + ", setVodLoop:" + loop + ", remainLoopCount:" + remainLoopCount);
        } else if (mcPlayer != null) {
            Log.d(TAG, this + " setLoopCount for MC loopCount:" + loopCount);
            mcPlayer.setLoopCount(loopCount);
        } else if (mpPlayer != null) {
            Log.d(TAG, this + " setLoopCount for MP loopCount:" + loopCount);
            mpPlayer.setLoopCount(loopCount);
        }
    }

    /**
     * AdvMPPlayer's listener: turns MediaPlayer's callbacks into the events the MC and VOD paths
     * send, on the main thread. An error switches the play to the MC path (MediaCodec), whose own
     * failure is reported as -10011.
     */
    public static class VodPlayerListener implements AdvMPPlayer.PlayerListener {
        public final CompositePlayer player;

        public VodPlayerListener(CompositePlayer player) {
            this.player = player;
        }

        private void notifyEvent(int event, Bundle param) {
            ITCEffectPlayListener listener = player.playListener;
            if (listener != null) {
                listener.onPlayEvent(player, event, param);
            }
        }

        @Override
        public void onPlayProgress(AdvMPPlayer mp, int pos, int duration) {
            Bundle bundle = new Bundle();
            bundle.putInt("EVT_PLAY_DURATION_MS", duration);
            bundle.putInt("EVT_PLAY_PROGRESS_MS", pos);
            notifyEvent(2005, bundle);
        }

        @Override
        public void onVideoSizeChange(AdvMPPlayer mp, int width, int height) {
            Log.i(TAG, player + " [MP] onVideoSizeChange : [" + width + "," + height + "]");
            // Same rules as the MC path: without a config the raw size is reported; with one, a
            // changed size is reported as the config's size and the renderer is rebuilt.
            if (player.videoMode == TCEffectPlayerConstant.VideoMode.VIDEO_MODE_NONE) {
                Bundle bundle = new Bundle();
                bundle.putInt("EVT_PARAM1", width);
                bundle.putInt("EVT_PARAM2", height);
                player.mainHandler.post(new SizeEventTask(this, bundle));
                return;
            }
            AbsRender renderer = player.renderer;
            if (renderer != null) {
                if (player.configParser.updateSize(width, height) && player.configParser.currentConfig != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EVT_PARAM1", player.configParser.currentConfig.width);
                    bundle.putInt("EVT_PARAM2", player.configParser.currentConfig.height);
                    if (player.playListener != null) {
                        player.mainHandler.post(new SizeEventTask(this, bundle));
                    }
                    renderer.renderCreate(player.configParser.currentConfig);
                }
                renderer.updateVideoSize(width, height);
            }
        }

        @Override
        public void onError(AdvMPPlayer mp, String errorMsg) {
            Log.i(TAG, player + " [MP] onError: " + errorMsg + ", so retry with MC");
            // The listener is detached before the stop, so events from the stopped MP no longer
            // reach this class. The new MC player gets the config, the parsed videoConfig as
            // progressInfo and the current mute state. It is stored before the start so the
            // routing methods turn to it.
            mp.listener = null;
            mp.stop();
            MediaCodecPlayer mcPlayer = new MediaCodecPlayer();
            mcPlayer.config = player.effectConfig;
            mcPlayer.progressInfo = player.videoConfig;
            mcPlayer.setMute(player.muted);
            player.mcPlayer = mcPlayer;
            player.innerStartPlayForMc(player.fileContainer);
        }

        @Override
        public void onLoopStart(AdvMPPlayer mp) {
            AbsRender renderer = player.renderer;
            if (renderer != null) {
                renderer.onLoopStart();
            }
        }

        @Override
        public void onStart(AdvMPPlayer mp) {
            // The 200004 event is built only with a parsed config and a live MediaPlayer, using
            // MediaPlayer's duration in milliseconds; 2003 is sent in either case.
            AnimConfig animConfig = player.configParser.currentConfig;
            if (animConfig != null && mp.mediaPlayer != null) {
                TCEffectAnimInfo animInfo = new TCEffectAnimInfo(1, mp.mediaPlayer.getDuration(), animConfig.width,
                        animConfig.height, animConfig.extraInfo, player.mixController.activePlugin.getMixInfo());
                Log.i(TAG, player + " [MP] onStart callback animInfo : " + BitmapDescriber.AnimInfoUtils.toJson(animInfo));
                notifyEvent(200004, BitmapDescriber.AnimInfoUtils.toBundle(animInfo));
            }
            notifyEvent(2003, null);
        }

        @Override
        public void onStop(AdvMPPlayer mp) {
            // The last frame is cleared unless the config asks to keep it.
            if (!BitmapDescriber.isKeepLastFrame(player.effectConfig) && player.renderer != null) {
                player.renderer.clear();
            }
            notifyEvent(2006, null);
        }

        @Override
        public void onPrepared(AdvMPPlayer mp) {
            Log.i(TAG, player + " [MP] onPrepared");
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        AbsRender renderer = this.renderer;
        if (renderer != null) {
            renderer.setViewportSize(width, height);
        }
    }
}
