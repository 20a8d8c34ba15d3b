package com.tencent.tcmediax.tceffectplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.libtcpag.PAGFile;
import com.tencent.libtcpag.PAGView;
import com.tencent.tcmediax.impl.TCMediaXBase.BeautyController;
import com.tencent.tcmediax.tceffectplayer.api.ITCEffectPlayListener;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.k.MixConfig;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.TCEffectTepgView;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.tceffectplayer.utils.Auth;
import com.tencent.tcmediax.utils.Log;

/**
 * Player of a TCMP4 (a composition file) through the composition library. startPlay loads the
 * file into a MixConfig; a ConfigThread hands it to the plugins (the ResourcePlugin fetches the
 * editable images and texts from the app and waits for its answers), then on the main thread the
 * fetched resources go into the file, which plays in the anim view's TCEffectTepgView. Resources
 * are written into the file again at each loop end. Events as the other players send them.
 */
public class MixPlayerHost implements EffectPlayer {
    private static final String TAG = "TCEffect.TEPG";

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The config of the file loaded last; ResourcePlugin reads it before one was created. */
    public MixConfig mixConfig;
    public final PluginManager pluginManager = new PluginManager(this);
    public TCEffectAnimView animView;
    public ITCEffectPlayListener playListener;
    public TCEffectConfig config;
    public String playUrl;
    public ConfigThread configThread;
    /** The last refetch of requestUpdateResource. */
    public Thread updateThread;
    /** The view that plays the file: the anim view's, or one of its own without an anim view. */
    public PAGView pagView;
    /** Times the file plays; 0 or less: endless. */
    public int loopCount = 1;
    /** Stored only: a composition has no audio. */
    public boolean muted;
    public boolean paused;
    private final PAGView.PAGViewListener pagListener = new PagListener();
    private final Runnable progressTask = this::notifyProgress;

    public MixPlayerHost(Context context) {
        Log.i(TAG, "create new " + this + " with SdkVersion:" + TCEffectAnimView.getSdkVersion());
        this.context = context;
    }

    @Override
    public int startPlay(String url) {
        Log.i(TAG, this + " [startPlay] playUrl = " + url);
        if (TextUtils.isEmpty(url)) {
            return -10008;
        }
        // loads the Auth class before the license check
        int licenseState = Auth.state;
        if (!BeautyController.isAuthorized("tceffect_player")) {
            Log.e(TAG, this + " [startPlay] License checked failed! tceffect player license required!");
            // Reaches the listener on the main thread, after -10009 was returned.
            handler.post(() -> notifyEvent(-10009, BitmapDescriber.BundleUtils.createMessageBundle(
                    "[TEPG] License checked failed! tceffect player license required!")));
            return -10009;
        }
        playUrl = url;
        startPlayInternal(url);
        return 0;
    }

    /**
     * What startPlay does after the licence check: loads the file, reports its size (200001) and
     * starts the ConfigThread. A file that can't be loaded is reported as -10006 at once.
     */
    public final void startPlayInternal(String url) {
        if (configThread != null) {
            configThread.cancelled = true;
        }
        PAGFile file = PAGFile.Load(url);
        if (file == null) {
            Log.e(TAG, this + " [startPlayInternal] can't load composition file " + url);
            notifyEvent(-10006, BitmapDescriber.BundleUtils.createMessageBundle(
                    "[TEPG] play failed, error = unable to read composition file: " + url));
            return;
        }
        mixConfig = new MixConfig(file);
        Bundle size = new Bundle();
        size.putInt("EVT_PARAM1", file.width());
        size.putInt("EVT_PARAM2", file.height());
        notifyEvent(200001, size);
        configThread = new ConfigThread(mixConfig);
        Log.i(TAG, this + " startPlay start config task in " + configThread);
        configThread.start();
    }

    /**
     * Hands the config to the plugins off the main thread, since the fetch waits for the app's
     * answers, then plays on the main thread unless cancelled by a newer start or a stop.
     */
    public class ConfigThread extends Thread {
        public final MixConfig mixConfig;
        public volatile boolean cancelled;

        public ConfigThread(MixConfig mixConfig) {
            setName("TEPGConfigThread-" + Integer.toHexString(mixConfig.hashCode()));
            this.mixConfig = mixConfig;
        }

        @Override
        public void run() {
            int ret = pluginManager.dispatchConfigCreate(mixConfig);
            Log.i(TAG, MixPlayerHost.this + " run in [" + getName() + "] config create result=" + ret
                    + " canceled:" + cancelled);
            if (cancelled) {
                return;
            }
            if (ret != TCEffectPlayerConstant.OK) {
                handler.post(() -> notifyEvent(ret, BitmapDescriber.BundleUtils.createMessageBundle(
                        "[TEPG] config create failed with result = " + ret)));
                return;
            }
            handler.post(() -> {
                if (!cancelled) {
                    play(mixConfig);
                }
            });
        }
    }

    /** On the main thread: puts the fetched resources into the file, shows it and plays it. */
    private void play(MixConfig cfg) {
        TCEffectTepgView tepgView = animView == null ? null : animView.getTepgView();
        if (tepgView != null) {
            pagView = tepgView.getPagView();
        } else if (pagView == null) {
            pagView = new PAGView(context);
        }
        cfg.pagView = pagView;
        pluginManager.reloadResources();
        pagView.addListener(pagListener);
        pagView.setComposition(cfg.pagFile);
        pagView.setRepeatCount(loopCount);
        paused = false;
        if (tepgView != null) {
            tepgView.setVisibility(View.VISIBLE);
        }
        Log.i(TAG, this + " play " + playUrl + " loopCount:" + loopCount);
        pagView.play();
    }

    /** Turns the composition view's callbacks into player events, on the main thread. */
    private class PagListener implements PAGView.PAGViewListener {
        @Override
        public void onAnimationStart(PAGView view) {
            PAGFile file = view.getComposition();
            TCEffectAnimInfo animInfo = new TCEffectAnimInfo(2, file.duration() / 1000, file.width(),
                    file.height(), 0, pluginManager.activePlugin.getMixInfo());
            Log.i(TAG, MixPlayerHost.this + " onAnimationStart callback animInfo : "
                    + BitmapDescriber.AnimInfoUtils.toJson(animInfo));
            notifyEvent(200004, BitmapDescriber.AnimInfoUtils.toBundle(animInfo));
            notifyEvent(2003, null);
            scheduleProgress();
        }

        @Override
        public void onAnimationRepeat(PAGView view) {
            // A loop ended: the resources fetched last go into the file again.
            pluginManager.reloadResources();
            view.flush();
            notifyEvent(6001, null);
        }

        @Override
        public void onAnimationEnd(PAGView view) {
            handler.removeCallbacks(progressTask);
            notifyEvent(2006, null);
        }

        @Override
        public void onAnimationCancel(PAGView view) {
            handler.removeCallbacks(progressTask);
        }

        @Override
        public void onAnimationUpdate(PAGView view) {
        }
    }

    /** Posts the next 2005 when the config enables progress callbacks. */
    private void scheduleProgress() {
        handler.removeCallbacks(progressTask);
        if (config != null && config.isEnableProgressCallback()) {
            handler.postDelayed(progressTask, config.getProgressCallbackIntervalMs());
        }
    }

    private void notifyProgress() {
        PAGView view = pagView;
        if (view == null || !view.isPlaying()) {
            return;
        }
        long durationMs = view.duration() / 1000;
        Bundle bundle = new Bundle();
        bundle.putInt("EVT_PLAY_DURATION_MS", (int) durationMs);
        bundle.putInt("EVT_PLAY_PROGRESS_MS", (int) (view.getProgress() * durationMs));
        notifyEvent(2005, bundle);
        scheduleProgress();
    }

    private void notifyEvent(int event, Bundle param) {
        if (event != 2005) {
            Log.i(TAG, this + " onPlayEvent event:" + event);
        }
        ITCEffectPlayListener listener = playListener;
        if (listener != null) {
            listener.onPlayEvent(this, event, param);
        }
    }

    @Override
    public void stopPlay(boolean clearLastFrame) {
        Log.i(TAG, this + " stopPlay with clear = " + clearLastFrame);
        if (configThread != null) {
            configThread.cancelled = true;
            configThread = null;
        }
        handler.removeCallbacks(progressTask);
        paused = false;
        if (pagView != null) {
            pagView.removeListener(pagListener);
            pagView.stop();
        }
        // Ends a fetch still waiting for the app and hands the fetched images back to it.
        for (IAlphaAnimPlugin plugin : pluginManager.plugins) {
            plugin.onRelease();
        }
        // The anim view hides the TepgView on this event.
        Bundle param = new Bundle();
        param.putBoolean("EVT_PARAM1", true);
        notifyEvent(1000001, param);
    }

    @Override
    public void pause() {
        Log.i(TAG, this + " pause");
        if (pagView != null && pagView.isPlaying()) {
            paused = true;
            pagView.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, this + " resume");
        if (paused && pagView != null) {
            paused = false;
            pagView.play();
            scheduleProgress();
        }
    }

    @Override
    public boolean isPlaying() {
        return pagView != null && pagView.isPlaying();
    }

    @Override
    public void seekTo(long timeMs) {
        if (pagView != null && pagView.duration() > 0) {
            pagView.setProgress(timeMs * 1000.0 / pagView.duration());
        }
    }

    @Override
    public void seekToProgress(float progress) {
        if (pagView != null) {
            pagView.setProgress(progress);
        }
    }

    @Override
    public void setLoopCount(int count) {
        Log.d(TAG, this + " setLoopCount loopCount:" + count);
        loopCount = count;
        if (pagView != null) {
            pagView.setRepeatCount(count);
        }
    }

    @Override
    public void setMute(boolean mute) {
        Log.d(TAG, this + " setMute " + mute + ": a composition has no audio");
        muted = mute;
    }

    @Override
    public void requestUpdateResource() {
        // The refetch waits for the app like the first fetch, so it runs off the main thread; the
        // results go into the file on the main thread.
        updateThread = new Thread(() -> {
            if (pluginManager.updateResources()) {
                handler.post(() -> {
                    pluginManager.reloadResources();
                    if (pagView != null) {
                        pagView.flush();
                    }
                });
            }
        }, "TEPGUpdateThread");
        updateThread.start();
    }

    @Override
    public void setConfig(TCEffectConfig config) {
        this.config = config;
    }

    @Override
    public void setPlayListener(ITCEffectPlayListener listener) {
        playListener = listener;
    }

    @Override
    public void setAnimView(TCEffectAnimView view) {
        animView = view;
    }

    @Override
    public TCEffectAnimView getAnimView() {
        return animView;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public TCEffectConfig.AnimType getAnimType() {
        return TCEffectConfig.AnimType.TCMP4;
    }

    @Override
    public void setMixFetchResourceHandler(IFetchResource handler) {
        IAlphaAnimPlugin plugin = pluginManager.activePlugin;
        if (plugin != null) {
            plugin.setMixFetchResourceHandler(handler);
        }
    }

    @Override
    public void setMixOnResourceClickListener(OnResourceClickListener listener) {
        IAlphaAnimPlugin plugin = pluginManager.activePlugin;
        if (plugin != null) {
            plugin.setMixOnResourceClickListener(listener);
        }
    }

    @Override
    public void setVideoMode(TCEffectPlayerConstant.VideoMode mode) {
        Log.w(TAG, this + " setVideoMode for TEPGPlayer is NOT support now!");
    }

    @Override
    public void setRenderMode(int mode) {
        Log.w(TAG, this + " setRenderMode for TEPGPlayer is NOT support now!");
    }

    @Override
    public void setRenderRotation(int rotation) {
        Log.w(TAG, this + " setRenderRotation for TEPGPlayer is NOT support now!");
    }

    @Override
    public void setRate(float rate) {
        Log.w(TAG, this + " setRate for TEPGPlayer is NOT support now!");
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        Log.w(TAG, this + " setSurface for TEPGPlayer is NOT support now!");
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Log.w(TAG, this + " onSurfaceSizeChanged for TEPGPlayer is NOT support now!");
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        Log.w(TAG, this + " onSurfaceTextureDestroyed for TEPGPlayer is NOT support now!");
    }

    @Override
    public String toString() {
        return "TEPGPlayer@" + Integer.toHexString(hashCode());
    }
}
