/*
 * Hosts an effect player inside a FrameLayout: it creates a TCEffectPlayer, registers itself as
 * that player's listener, and turns player events into view work and IAnimPlayListener callbacks.
 * On event 200002 it builds a fresh TCEffectTextureView on the main thread, and that view's
 * surface callbacks pass the SurfaceTexture and its size to the player. hide takes the texture
 * view away again. Video size, rotation and scale type are kept in fields, so they apply both to
 * the texture view that exists now and to any built later. When given effect parameters, it queues
 * them in an EffectSender and dispatches the head of the queue once playback reaches the point its
 * playMode asks for, and only if the Xmagic SDK is found.
 */
package com.tencent.tcmediax.tceffectplayer.api;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant.ScaleType;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant.VideoMode;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectParam;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.util.StringBuilderUtil;
import com.tencent.tcmediax.tceffectplayer.log.DebugLog;
import com.tencent.tcmediax.tceffectplayer.xmagic.EffectSender;
import com.tencent.tcmediax.tceffectplayer.xmagic.XmagicReflectHelper;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.AspectRatioMeasurer;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.TCEffectTepgView;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.TCEffectTextureView;
import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.utils.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TCEffectAnimView extends FrameLayout implements ITCEffectPlayListener,
        TextureView.SurfaceTextureListener {

    private static final String TAG = "TCEffect.AnimView";
    /**
     * Receives forwarded events; it may be null, and each callback site checks for that.
     */
    private IAnimPlayListener mListener;
    private final Context mContext;
    /**
     * Added once in the constructor and never removed; hide only makes it invisible.
     */
    private final TCEffectTepgView tepgView;
    /**
     * The current texture surface, or null when none is shown. It is replaced by
     * prepareTextureViewRunnable and cleared by hide.
     */
    private TCEffectTextureView mInnerTextView;
    /**
     * Last known video size. It is kept even without a texture view, so a view built later can be
     * sized from it; 0 means unknown and is skipped.
     */
    private int videoWidth;
    private int videoHeight;
    private final TCEffectPlayer mEffectPlayer;
    private TCEffectConfig config;
    /**
     * Kept in the range 0 to 359 by setRenderRotation.
     */
    private int renderRotation;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private TCEffectAnimInfo tcAnimInfo;
    private final Handler mHandler;
    /**
     * Only event 2009 reads it, and that event resizes the view only when this is VIDEO_MODE_NONE.
     */
    private VideoMode mVideoMode = VideoMode.VIDEO_MODE_SPLIT_HORIZONTAL_REVERSE;
    /**
     * Created lazily by addEffects. While it is null, no effects were ever queued and
     * checkTCEffectPlayback does nothing.
     */
    private EffectSender mEffectSender;

    public TCEffectAnimView(Context context) {
        this(context, null);
    }

    /**
     * The child view is added centered with WRAP_CONTENT and stays invisible until something shows
     * it. The player gets this view both as listener and as anim view, and the handler is bound to
     * the main looper so posted view work runs on the UI thread.
     */
    public TCEffectAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DebugLog.log(new StringBuilder().append("create new ").append(this).append("with attr= "),
                attrs != null ? "true" : "false", TAG);
        mContext = context;
        tepgView = new TCEffectTepgView(context);
        tepgView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(tepgView, layoutParams);
        mEffectPlayer = new TCEffectPlayer(context);
        mEffectPlayer.setPlayListener(this);
        mEffectPlayer.setAnimView(this);
        mHandler = new Handler(context.getMainLooper());
        Log.i(TAG, "init for "
                + this
                + ", Player:"
                + mEffectPlayer);
    }

    /**
     * Returns a fixed string built into this class.
     */
    public static String getSdkVersion() {
        return "3.3.0.249";
    }

    /**
     * Clearing tcAnimInfo makes getTCAnimInfo return null until the player reports event 200004
     * for the new URL.
     */
    public int startPlay(String playUrl) {
        Log.i(TAG, this
                + "startPlay playUrl:"
                + playUrl);
        tcAnimInfo = null;
        return mEffectPlayer.startPlay( playUrl);
    }


    /**
     * A null or empty list falls back to the plain startPlay. With an empty URL the player is not
     * started: the effects are queued, the head is dispatched at once, and 0 is returned.
     * Otherwise the effects are queued before playback starts, so the start and progress events
     * can trigger them.
     */
    public int startPlay(String playUrl,
            List<TCEffectParam> effectsList) {
        Log.d(TAG, this
                + " ,startPlay, playUrl: "
                + playUrl
                + " ,effectsList:"
                + effectsList);
        if (effectsList == null || effectsList.size() == 0) {
            return startPlay(playUrl);
        }

        if (TextUtils.isEmpty(playUrl)) {
            if (effectsList.size() > 0) {
                addEffects(effectsList);
                checkTCEffectPlayback(true, 0, new Bundle());
            }
            return 0;
        } else {
            addEffects(effectsList);
            return startPlay(playUrl);
        }
    }

    /**
     * Appends to the sender's pending list and never removes anything; a null or empty list only
     * ensures the sender exists.
     */
    private void addEffects(List<TCEffectParam> effectsList) {
        Log.d(TAG, this + " ,addEffects: " + effectsList);
        if (mEffectSender == null) {
            mEffectSender = new EffectSender();
        }

        if (mEffectSender != null) {
            Log.d("TCEffectSenderFacade", "addEffects: " + effectsList);
            if (effectsList != null && effectsList.size() > 0) {
                mEffectSender.pendingEffects.addAll(effectsList);
            }
        }
    }

    /**
     * Dispatches the first pending effect when its trigger is met. It returns early with no
     * sender, no Xmagic SDK or an empty queue. The head is read with get(0) and is not removed
     * here, and it is passed to dispatchEffect wrapped in an AtomicReference.
     */
    private void checkTCEffectPlayback(boolean forcePlayRightNow, int playEvent, Bundle param) {
        Log.d(TAG, this
                + " ,checkTCEffectPlayback, forcePlayRightNow: "
                + forcePlayRightNow
                + " ,event:"
                + playEvent
                + " ,bundle:"
                + param);
        if (mEffectSender == null) {
            return;
        }

        if (!XmagicReflectHelper.isXmagicSdkExist()) {
            return;
        }

        EffectSender sender = mEffectSender;
        if (sender.pendingEffects.isEmpty()) {
            return;
        }
        TCEffectParam playingParam = sender.pendingEffects.get(0);
        AtomicReference<TCEffectParam> atomicReference = new AtomicReference<>(playingParam);
        // A forced call is skipped while the sender reports that it is already sending, so an
        // effect never starts twice.
        if (forcePlayRightNow) {
            if (sender.sending.get()) {
                return;
            }
        } else {
            int playMode = playingParam.playMode;
            // playMode 0 fires on event 2006 (the one this view reports as play end), and playMode
            // 2 fires on event 2003 (reported as play start). Any other pairing returns unless it
            // is playMode 1 with event 2005.
            if (!(playMode == 0
                    && playEvent == 2006
                    || (playMode == 2
                    && playEvent == 2003))) {
                if (playMode == 1
                        && playEvent == 2005) {
                    if (param == null) {
                        return;
                    }
                    int durationInMs = param.getInt("EVT_PLAY_DURATION_MS",
                            0);
                    int progressInMs =
                            param.getInt("EVT_PLAY_PROGRESS_MS", 0);
                    // A zero duration would divide by zero, so the check is abandoned.
                    if (durationInMs == 0) {
                        Log.e("TCEffectSenderFacade", "checkTEEffectTrigger durationInMs is 0");
                        return;
                    }

                    // The dispatch fires when progress reaches the threshold. For duration 5000,
                    // advancedPlaybackTimeBeforePlayEnd 500 and progress 4600: the threshold is
                    // 4500/5000*100 = 90 and progress is 92, so it dispatches. For a duration of
                    // 2000 or less the threshold stays at 99, so with duration 1000 it needs at
                    // least 990 ms.
                    float progressRate = (float) progressInMs / durationInMs * 100.0F;
                    float advancedRate = 99.0F;
                    if (durationInMs > 2000) {
                        advancedRate =
                                (float) (durationInMs - playingParam.advancedPlaybackTimeBeforePlayEnd)
                                        / durationInMs * 100.0F;
                    }

                    if (!(progressRate >= advancedRate)) {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
        sender.dispatchEffect(atomicReference);
    }

    /**
     * 停止动画播放.
     */
    public void stopPlay(boolean clearLastFrame) {
        Log.i(TAG, this
                + " stopPlay clear:"
                + clearLastFrame);
        // The player is stopped first, then the sender's queued handler work is removed so no
        // pending tick dispatches after the stop.
        mEffectPlayer.stopPlay(clearLastFrame);

        if (mEffectSender != null) {
            Log.d("TCEffectSenderFacade", "stopEffect");
            if (XmagicReflectHelper.isXmagicSdkExist()) {
                mEffectSender.handler.removeCallbacksAndMessages(null);
                mEffectSender.stopEffect();
                // With its tick removed, the sender would stay marked as sending.
                mEffectSender.sending.set(false);
            }
        }

        tcAnimInfo = null;
        // Removes the texture view synchronously and hides the child view.
        hide(true);
    }

    /**
     * With immediate false the removal is posted, so it runs after the current frame of work. The
     * field is cleared at once either way, and the listener is detached first so the removed
     * view's surface callbacks no longer reach this view.
     */
    private void hide(boolean immediate) {
        Log.d(TAG, this
                + ",hide["
                + immediate
                + "]"
                + " TextureView:"
                + (mInnerTextView == null ? "unavailable" : "available")
                + ",tepgView:"
                + (tepgView.getVisibility() == VISIBLE ? "visible" : "un-visible"));
        if (mInnerTextView != null) {
            mInnerTextView.setSurfaceTextureListener(null);
            final TCEffectTextureView finalTextView = mInnerTextView;
            if (immediate) {
                removeView(finalTextView);
            } else {
                post(() -> removeView(finalTextView));
            }
            mInnerTextView = null;
        }
        tepgView.setVisibility(INVISIBLE);
    }

    /**
     * 预读取动画配置.
     *
     * @param path 动画路径
     */
    public static TCEffectAnimInfo preloadTCAnimInfo(String path, TCEffectConfig config) {
        return TCEffectPlayer.preloadTCAnimInfo(path, config);
    }

    /**
     * Rebuilds the texture surface. hide runs first so at most one texture view is ever attached.
     * The stored size, rotation and scale type are then applied, and a null scaleType falls back
     * to FIT_CENTER.
     */
    private final Runnable prepareTextureViewRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, TCEffectAnimView.this + "prepare texture task [run]");
            hide(true);
            mInnerTextView = new TCEffectTextureView(mContext, null);
            mInnerTextView.setOpaque(false);
            mInnerTextView.setSurfaceTextureListener(TCEffectAnimView.this);
            scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
            mInnerTextView.setScaleType(scaleType);
            mInnerTextView.setVideoRotation(renderRotation);
            TCEffectTextureView textView = mInnerTextView;
            // Size is applied only when both sides are positive; otherwise the measurer keeps its
            // defaults until updateVideoWH supplies a size.
            if (videoWidth > 0 && videoHeight > 0) {
                AspectRatioMeasurer measurer = textView.measurer;
                measurer.videoWidth = videoWidth;
                measurer.videoHeight = videoHeight;
                textView.requestLayout();
            }
            addView(mInnerTextView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            Log.i(TAG, TCEffectAnimView.this + "prepare texture task [finish]"
                    + " mInnerTextView:"
                    + mInnerTextView);
        }
    };

    /**
     * Removing before posting leaves at most one pending rebuild when events arrive in a burst.
     */
    private void prepareTextureView() {
        Log.i(TAG, this + "prepare texture task");
        mHandler.removeCallbacks(prepareTextureViewRunnable);
        mHandler.post(prepareTextureViewRunnable);
    }

    /**
     * The fields are written at once, on the calling thread, so a texture view built later still
     * picks them up. The posted part updates only the view that exists when it runs.
     */
    private void updateVideoWH(final int width, final int height) {
        videoWidth = width;
        videoHeight = height;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInnerTextView != null) {
                    TCEffectTextureView textView = mInnerTextView;
                    if (videoWidth > 0 && videoHeight > 0) {
                        AspectRatioMeasurer measurer = textView.measurer;
                        measurer.videoWidth = videoWidth;
                        measurer.videoHeight = videoHeight;
                        textView.requestLayout();
                    }
                    scaleType = scaleType == null ? ScaleType.FIT_CENTER : scaleType;
                    mInnerTextView.setScaleType(scaleType);
                    mInnerTextView.setVideoRotation(renderRotation);
                    mInnerTextView.invalidate();
                }
            }
        });
    }


    /**
     * Only while playing, plugins see the event in list order, and the first one that returns true
     * consumes it. Otherwise the normal view dispatch runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        PluginManager pluginManager = mEffectPlayer.getPluginManager();
        boolean needDispatchEvent = mEffectPlayer.isPlaying() && event != null && pluginManager != null;
        if (needDispatchEvent) {
            for (IAlphaAnimPlugin plugin : pluginManager.plugins) {
                boolean handled = plugin.onDispatchTouchEvent(event);
                if (handled) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置是否循环播放
     *
     * @param isLooping true表示循环播放
     */
    public void setLoop(boolean isLooping) {
        mEffectPlayer.setLoop(isLooping);
    }

    /**
     * 设置循环次数
     *
     * @param loopTime 循环次数
     */
    public void setLoopCount(int loopTime) {
        mEffectPlayer.setLoopCount(loopTime);
    }

    public void setDuration(long durationTime) {
        mEffectPlayer.setDuration(durationTime);
    }


    /**
     * 跳转到指定时间
     *
     * @param pos 跳转到的时间点
     */
    public void seekTo(long pos) {
        mEffectPlayer.seekTo(pos);
    }

    /**
     * 跳转到指定进度
     *
     * @param pos 跳转到的进度
     */
    public void seekProgress(float pos) {
        mEffectPlayer.seekProgress(pos);
    }

    /**
     * @return 动画是否正在播放中
     */
    public boolean isPlaying() {
        return mEffectPlayer.isPlaying();
    }


    /**
     * 设置是否静音
     */
    public void setMute(boolean mute) {
        mEffectPlayer.setMute(mute);
    }

    /**
     * Normalizes into 0 to 359: -90 % 360 is -90, plus 360 gives 270, and 450 becomes 90.
     */
    public void setRenderRotation(int renderRotation) {
        renderRotation = renderRotation % 360;
        this.renderRotation = renderRotation < 0 ? renderRotation + 360 : renderRotation;
        mEffectPlayer.setRenderRotation(this.renderRotation);
    }

    public int getRenderRotation() {
        return renderRotation;
    }

    /**
     * Maps FIT_XY to render mode 2 and CENTER_CROP to 0. Any other value, null included, gives 1.
     * The stored scaleType reaches the texture view on its next rebuild or size update.
     */
    public void setScaleType(ScaleType scaleType1) {
        scaleType = scaleType1;

        int renderMode = 1;
        if (scaleType1 == ScaleType.FIT_XY) {
            renderMode = 2;
        } else if (scaleType1 == ScaleType.CENTER_CROP) {
            renderMode = 0;
        }
        mEffectPlayer.setRenderMode(renderMode);
    }

    /**
     * 设置Alpha通道的位置
     *
     * @param videoMode 视频模式
     */
    public void setVideoMode(VideoMode videoMode) {
        // Stored as well, because event 2009 checks it.
        mEffectPlayer.setVideoMode(videoMode);
        mVideoMode = videoMode;
    }

    /**
     * Also read by onPlayEvent for progress callbacks and keep-last-frame handling.
     */
    public void setConfig(TCEffectConfig config) {
        this.config = config;
        mEffectPlayer.setConfig(config);
    }

    /**
     * 设置动画播放回调
     *
     * @param listener IAnimPlayListener
     */
    public void setPlayListener(IAnimPlayListener listener) {
        mListener = listener;
    }

    public void setFetchResource(IFetchResource fetchResourceHandler) {
        mEffectPlayer.setMixFetchResourceHandler(fetchResourceHandler);
    }

    public void setOnResourceClickListener(OnResourceClickListener onResourceClickListener) {
        mEffectPlayer.setMixOnResourceClickListener(onResourceClickListener);
    }

    /**
     * The first block decides what reaches the listener's onPlayEvent, and the second block does
     * the view work and named callbacks. Event 2006 therefore reaches the listener twice: once as
     * onPlayEvent and once as onPlayEnd.
     */
    @Override
    public void onPlayEvent(EffectPlayer player, int event, Bundle param) {
        if (event == 2005) {
            // Event 2005 is forwarded and checked only when this view's config (set with setConfig)
            // enables progress callbacks; other events are always forwarded.
            if (config != null && config.isEnableProgressCallback()) {
                // playing
                if (mListener != null) {
                    mListener.onPlayEvent(event, param);
                }
                checkTCEffectPlayback(false, event, param);
            }
        } else {
            Log.i(TAG, this
                    + "[onPlayEvent] event:"
                    + event
                    + (", param:" + param));
            if (mListener != null) {
                mListener.onPlayEvent(event, param);
            }
        }

        // The texture view is kept when isKeepLastFrame says so for this config, so the final
        // frame stays on screen.
        if (event == 2006) {
            if (!BitmapDescriber.isKeepLastFrame(config)) {
                hide(true);
            }
            if (mListener != null) {
                mListener.onPlayEnd();
            }
            checkTCEffectPlayback(false, event, new Bundle());
        } else if (event < 0) {
            String msg = param == null ? "" : param.getString("EVT_PARAM1");
            Log.e(TAG, this
                    + "[onPlayError] event:"
                    + event
                    + ", msg:"
                    + (msg != null ? msg : ""));
            if (mListener != null) {
                mListener.onPlayError(event);
            }
        } else if (event == 2003) {
            if (mListener != null) {
                mListener.onPlayStart();
            }
            checkTCEffectPlayback(false, event, new Bundle());
        } else if (event == 2009
                || event == 200001
                || event == 200003) {
            int videoWidth = param.getInt("EVT_PARAM1");
            int videoHeight = param.getInt("EVT_PARAM2");
            // Event 2009 resizes only in VIDEO_MODE_NONE. Event 200001 just records the size for
            // the next rebuild, and event 200003 always updates the current view.
            if (event == 2009) {
                if (mVideoMode != VideoMode.VIDEO_MODE_NONE) {
                    return;
                }
            } else if (event == 200001) {
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
                return;
            }
            updateVideoWH(videoWidth, videoHeight);
        } else if (event == 200002) {
            prepareTextureView();
        } else if (event == 1000001) {
            boolean immediate = param != null
                    && param.getBoolean("EVT_PARAM1");
            hide(immediate);
        } else if (event == 200004) {
            Parcelable obj = param == null ? null : param.getParcelable(
                    "EVT_PARAM1");
            // Any other parcelable, or none, clears the stored info.
            tcAnimInfo = obj instanceof TCEffectAnimInfo ? (TCEffectAnimInfo) obj : null;
        }
    }

    /**
     * Hands the surface to the player only when it belongs to the current texture view, so
     * callbacks from a view already replaced are ignored.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, TCEffectAnimView.this + "SurfaceTexture Available textView["
                + (mInnerTextView != null && mInnerTextView.isAvailable())
                + "] "
                + (": " + mInnerTextView));

        if (mInnerTextView != null && mInnerTextView.isAvailable()) {
            SurfaceTexture surfaceTexture = mInnerTextView.getSurfaceTexture();
            Log.d(TAG, TCEffectAnimView.this
                    + "SurfaceTexture Available surfaceTexture:"
                    + surfaceTexture);
            Log.d(TAG, TCEffectAnimView.this
                    + "SurfaceTexture Available surface       :"
                    + surface);
            if (surfaceTexture != surface) {
                Log.d(TAG, TCEffectAnimView.this
                        + "SurfaceTexture Available return because surface not match!");
                return;
            }
            mEffectPlayer.setAvailableSurfaceTexture( surface, width, height);
        }
    }

    /**
     * The same current-view check as in onSurfaceTextureAvailable guards the size update.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, this
                + "SurfaceTexture Size textView["
                + (mInnerTextView != null && mInnerTextView.isAvailable())
                + "] "
                + (": " + mInnerTextView));

        if (mInnerTextView != null && mInnerTextView.isAvailable()) {
            SurfaceTexture surfaceTexture = mInnerTextView.getSurfaceTexture();
            Log.d(TAG, TCEffectAnimView.this
                    + "SurfaceTexture Size surfaceTexture:"
                    + surfaceTexture);
            Log.d(TAG, TCEffectAnimView.this
                    + "SurfaceTexture Size surface       :"
                    + surface);
            if (surfaceTexture != surface) {
                Log.d(TAG, TCEffectAnimView.this
                        + "SurfaceTexture Size return because surface not match!");
                return;
            }
            mEffectPlayer.setSurfaceTextureSize(width, height);
        }
    }

    /**
     * The player is told first, then view removal is posted. Returning true lets the TextureView
     * release the SurfaceTexture itself after this call.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, TCEffectAnimView.this + "SurfaceTexture Destroyed textView["
                + (mInnerTextView != null && mInnerTextView.isAvailable())
                + "] "
                + (": " + mInnerTextView));
        Log.d(TAG, TCEffectAnimView.this
                + "SurfaceTexture Destroyed surface       :"
                + surface);
        Log.d(TAG, TCEffectAnimView.this
                + "SurfaceTexture Destroyed surfaceTexture:"
                + (mInnerTextView == null ? null : mInnerTextView.getSurfaceTexture()));

        mEffectPlayer.onSurfaceTextureDestroyed();

        mHandler.post(() -> hide(true));

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Null until event 200004 delivers a TCEffectAnimInfo, and reset by startPlay and stopPlay.
     */
    public TCEffectAnimInfo getTCAnimInfo() {
        return tcAnimInfo;
    }

    /**
     * Call only while a texture view exists, that is after event 200002 and before hide; the
     * bounds are in this layout's coordinates.
     */
    public RectF getSurfaceDisplayRectF() {
        return new RectF(mInnerTextView.getLeft(), mInnerTextView.getTop(),
                mInnerTextView.getRight(), mInnerTextView.getBottom());
    }

    public TCEffectPlayer getTCEffectPlayer() {
        return mEffectPlayer;
    }

    /** The view that shows a TCMP4; the TCMP4 player plays in it. */
    public TCEffectTepgView getTepgView() {
        return tepgView;
    }

    public void setAudioFrameDataListener(ITCEffectAudioFrameDataListener listener) {
        mEffectPlayer.setAudioFrameDataListener(listener);
    }

    /**
     * Any exception from detaching is caught and printed, so it never leaves this callback.
     */
    @Override
    public void onDetachedFromWindow() {
        Log.i(TAG, this + "onDetachedFromWindow");
        try {
            super.onDetachedFromWindow();
            mEffectPlayer.onSurfaceTextureDestroyed();
            mEffectPlayer.onDetachedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return StringBuilderUtil.newStringBuilder("TCEffectAnimView[")
                .append(Integer.toHexString(hashCode()))
                .append("] ").toString();
    }

    /**
     * Asks the player to refresh only when something is shown, either a texture view or a visible
     * child view.
     */
    public void requestUpdateResource() {
        boolean hasTextView = mInnerTextView != null;
        TCEffectTepgView effectTepgView = tepgView;
        boolean hasEffectView = effectTepgView != null && effectTepgView.getVisibility() == VISIBLE;
        if (hasTextView || hasEffectView) {
            mEffectPlayer.requestUpdateResource();
        }
    }

    public void resume() {
        Log.i(TAG, this + "resume");
        mEffectPlayer.resume();
    }

    public void pause() {
        Log.i(TAG, this + "pause");
        mEffectPlayer.pause();
    }

    /**
     * Stops the player and clears the last frame, then drops the sender's pending work and quits
     * its looper safely. The sender's handler cannot run new work afterwards, and errors here are
     * swallowed.
     */
    public void onDestroy() {
        Log.d(TAG, this + "onDestroy");
        mEffectPlayer.stopPlay(true);
        EffectSender sender = mEffectSender;
        if (sender != null) {
            try {
                sender.handler.removeCallbacksAndMessages(null);
                sender.handler.getLooper().quitSafely();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callbacks from onPlayEvent, all called on the thread that delivers player events. Event 2005
     * reaches onPlayEvent only when the config enables progress callbacks.
     */
    public interface IAnimPlayListener {

        void onPlayStart();

        void onPlayEvent(int event, Bundle param);

        void onPlayEnd();

        void onPlayError(int errorCode);
    }

}
