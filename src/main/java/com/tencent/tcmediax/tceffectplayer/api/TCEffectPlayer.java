/*
 * Wraps one replaceable EffectPlayer behind a stable object, and also offers a static preload that
 * reads animation metadata without playing. Every setter first saves its value in the shared
 * PlayerRecord and then forwards it to the current player, if one exists. Because PlayerImpl is
 * built with that PlayerRecord, settings made before startPlay are still in the record when a new
 * player is created. startPlay decides between reusing the player and building a new one, using
 * the configChanged flag that setConfig computes and the animation type of the new URL. The light
 * game methods are gated by a license check and delegate to XmagicReflectHelper.
 */
package com.tencent.tcmediax.tceffectplayer.api;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.tencent.libtcpag.PAGFile;
import com.tencent.libtcpag.PAGLayer;
import com.tencent.libtcpag.PAGText;
import com.tencent.tcmediax.impl.TCMediaXBase.BeautyController;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectParam;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;
import com.tencent.tcmediax.tceffectplayer.impl.PlayerImpl;
import com.tencent.tcmediax.tceffectplayer.lightgame.LightGameProcessor;
import com.tencent.tcmediax.tceffectplayer.xmagic.XmagicReflectHelper;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.AnimInfoParser;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.PlayerRecord;
import com.tencent.tcmediax.tceffectplayer.j.MixSource;
import com.tencent.tcmediax.tceffectplayer.parse.ParseResult;
import com.tencent.tcmediax.tceffectplayer.parse.VapcParse;
import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.utils.Auth;
import com.tencent.tcmediax.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

public class TCEffectPlayer {
    private static final String TAG = "TCEffect";

    /**
     * Used only to build players in startPlay.
     */
    private final Context context;
    /**
     * Holds every setting the setters record, so a player built later in startPlay is created with
     * all of them.
     */
    private final PlayerRecord playerRecord;

    /**
     * Stays null until the first startPlay, and until then each control method below does nothing.
     */
    private EffectPlayer mImpl;
    private LightGameProcessor mFenviFenProcessor;
    /**
     * Set by setConfig and cleared by startPlay; when true, the next startPlay builds a new player
     * instead of reusing the current one.
     */
    private boolean configChanged = false;

    public TCEffectPlayer(Context context) {
        Log.i(TAG, this + "created with " + context);
        this.context = context;
        this.playerRecord = new PlayerRecord();
    }

    /**
     * preload 动画信息
     */
    public static TCEffectAnimInfo preloadTCAnimInfo(String playUrl, TCEffectConfig config) {
        String TAG = "TCEffect.AnimInfoPre";
        Log.d(TAG, "preloadTCAnimInfo playUrl:" + playUrl + ",config:" + BitmapDescriber.describe(config));

        // A null config falls back to AUTO, and AUTO is then resolved from the URL by
        // BitmapDescriber.detectAnimType.
        TCEffectConfig.AnimType animType = TCEffectConfig.AnimType.AUTO;
        if (config == null) {
            animType = TCEffectConfig.AnimType.AUTO;
        } else if (config != null) {
            animType = config.getAnimType();
        }
        if (animType == TCEffectConfig.AnimType.AUTO) {// 自动识别MP4&& TCMP4
            animType = BitmapDescriber.detectAnimType(playUrl);
        }

        if (animType == TCEffectConfig.AnimType.MP4) {
            // 解析mp4中的box
            RandomAccessFile ras = null;
            try {
                File file = new File(playUrl);
                if (file.exists() && file.isFile() && file.canRead()) {
                    ras = new RandomAccessFile(file, "r");
                } else {
                    throw new FileNotFoundException("Unable to read file: " + playUrl);
                }
                // Holds one 8-byte box header, which ConfigManager.readBoxHeader decodes into a
                // size and a type.
                byte[] typeBox = new byte[8];
                ConfigManager.BoxHeader boxHead = null;
                long searchedBytes = 0;
                // Each pass reads one top-level header and skips that box's body, so a box of size
                // 24 with another type moves the pointer past its 16-byte body. The scan stops
                // with boxHead null on a short read, an undecodable header, a size below the
                // header's own 8 bytes, or a body longer than Integer.MAX_VALUE or than the bytes
                // left in the file. searchedBytes grows by 8 for each skipped box, so the 1024 *
                // 1024 cap ends the scan after more than 131072 skipped boxes, whatever their
                // sizes.
                while (true) {
                    if (ras.read(typeBox, 0, 8) != 8 || searchedBytes > 1024 * 1024
                            || (boxHead = ConfigManager.readBoxHeader(typeBox)) == null
                            || boxHead.size < 8
                            || boxHead.size - 8 > Integer.MAX_VALUE
                            || boxHead.size - 8 > ras.length() - ras.getFilePointer()) {
                        boxHead = null;
                        break;
                    }
                    // A vapc or vapt box ends the scan with the file pointer at the start of that
                    // box's body.
                    if ("vapc".equals(boxHead.type) || "vapt".equals(boxHead.type)) {
                        break;
                    } else {
                        // The int cast cannot truncate, because the loop condition has already
                        // capped size - 8 at Integer.MAX_VALUE.
                        ras.skipBytes((int) (boxHead.size - 8));
                        searchedBytes += 8;
                    }
                }
                // boxHead is non-null here only when the loop stopped on a vapc or vapt box.
                if (boxHead != null) {
                    int boxBodyLen = (int) (boxHead.size - 8);
                    byte[] boxBody = new byte[boxBodyLen];
                    ras.read(boxBody, 0, boxBodyLen);
                    ras.close();

                    // The box body is decoded as UTF-8 text and parsed together with its box type
                    // and the parse parameters built from config.
                    String boxBodyStr = new String(boxBody, 0, boxBodyLen, Charset.forName("UTF-8"));
                    ParseResult parseResult =
                            VapcParse.parse(boxHead.type, boxBodyStr, BitmapDescriber.buildParseParams(config));
                    // Width, height and fps come from the parsed JSON through AnimConfig, and the
                    // duration is read separately from the MP4. This branch passes 1 as the first
                    // constructor argument, while the TCMP4 branch passes 2.
                    if (parseResult.retCode == TCEffectPlayerConstant.OK) {
                        JSONObject vapcObj = new JSONObject(parseResult.getJsonStr());
                        AnimConfig animConfig = new AnimConfig();
                        animConfig.parse(vapcObj);
                        long durationMs = AnimInfoParser.getMp4Duration(playUrl);
                        return new TCEffectAnimInfo(
                                1,
                                durationMs,
                                animConfig.width,
                                animConfig.height,
                                animConfig.fps,
                                AnimInfoParser.parseMixInfo(vapcObj));
                    } else {
                        Log.e(TAG, "parseMP4AnimInfo vapc parse failed : " + parseResult.retCode);
                        return null;
                    }
                } else {
                    Log.e(TAG, "parseMP4AnimInfo box-head not found");
                    return null;
                }
            } catch (Throwable e) {
                Log.e(TAG, "parseMP4AnimInfo with err:" + Log.getStackTraceString(e));
                return null;
            } finally {
                // The file is closed on every way out, a missing box and a failed read included.
                try {
                    if (ras != null) {
                        ras.close();
                    }
                } catch (IOException ignored) {
                }
            }
        } else if (animType == TCEffectConfig.AnimType.TCMP4) {
            // PAGFile.Load returns null when the file cannot be loaded, which leads to the null
            // result below.
            PAGFile pagFile;
            pagFile = PAGFile.Load(playUrl);
            if (pagFile != null) {
                ArrayList<MixSource> mixSourceList = new ArrayList<MixSource>();
                pagFile.getBounds();
                int imgCnt = pagFile.numImages();
                int textCnt = pagFile.numTexts();
                Log.i("TCEffect.Config.PAG", "PAGAnimConfig numImages :" + imgCnt);
                Log.i("TCEffect.Config.PAG", "PAGAnimConfig numTexts  :" + textCnt);
                // For each editable image index, the layers at that index are wrapped in a
                // MixSource keyed by the index with the tag "img"; text indices get the tag "txt".
                for (int i = 0; i < imgCnt; i++) {
                    // 5: image layers
                    PAGLayer[] layers = pagFile.getLayersByEditableIndex(i, PAGLayer.LayerTypeImage);
                    MixSource mixSource = MixSource.createTpegSource(String.valueOf(i), "img");
                    mixSource.layers = layers;
                    mixSourceList.add(mixSource);
                }
                for (int i = 0; i < textCnt; i++) {
                    // 3: text layers
                    PAGLayer[] layers = pagFile.getLayersByEditableIndex(i, PAGLayer.LayerTypeText);
                    MixSource mixSource = MixSource.createTpegSource(String.valueOf(i), "txt");
                    mixSource.layers = layers;
                    mixSourceList.add(mixSource);
                }
                int videoW = pagFile.width();
                int videoH = pagFile.height();
                // The file's duration is divided by 1000 before it is stored, so 2,000,000 becomes
                // 2000.
                long duration = pagFile.duration() / 1000;

                TCEffectAnimInfo.MixInfo mixInfo = null;
                ArrayList<TCEffectAnimInfo.MixInfo.MixItem> textItems = null;
                // Each text item uses its index as the id and TAG_TPEG as the tag, and carries the
                // layer's current text as content.
                int textNum = pagFile.numTexts();
                if (textNum > 0) {
                    textItems = new ArrayList<TCEffectAnimInfo.MixInfo.MixItem>();
                    for (int i = 0; i < textNum; i++) {
                        PAGText pageTextData = pagFile.getTextData(i);
                        TCEffectAnimInfo.MixInfo.MixItem item = new TCEffectAnimInfo.MixInfo.MixItem(
                                Integer.toString(i),
                                TCEffectPlayerConstant.TAG_TPEG,
                                pageTextData.text);
                        textItems.add(item);
                    }
                }
                ArrayList<TCEffectAnimInfo.MixInfo.MixItem> imgItems = null;
                // Image items carry an empty string as content, because there is no text to report
                // for them.
                int imgNum = pagFile.numImages();
                if (imgNum > 0) {
                    imgItems = new ArrayList<TCEffectAnimInfo.MixInfo.MixItem>();
                    for (int i = 0; i < imgNum; i++) {
                        TCEffectAnimInfo.MixInfo.MixItem item = new TCEffectAnimInfo.MixInfo.MixItem(
                                Integer.toString(i),
                                TCEffectPlayerConstant.TAG_TPEG,
                                "");
                        imgItems.add(item);
                    }
                }
                // mixInfo stays null when the file has neither editable texts nor editable images.
                // This branch also passes 0 for fps.
                if (textItems != null || imgItems != null) {
                    mixInfo = new TCEffectAnimInfo.MixInfo(textItems, imgItems);
                }
                return new TCEffectAnimInfo(2, duration, videoW, videoH, 0, mixInfo);
            } else {
                Log.e(TAG, "parseTCMP4AnimInfo pagFile is null");
                return null;
            }
        } else {
            // A resolved type other than MP4 or TCMP4 yields null.
            return null;
        }
    }

    /**
     * 获取 PlayerPlugin 管理类
     *
     * @return {@link PluginManager}
     */
    public PluginManager getPluginManager() {
        // Returns null before the first startPlay.
        return mImpl == null ? null : mImpl.getPluginManager();
    }

    public boolean isPlaying() {
        // Returns false while no player exists.
        return mImpl != null && mImpl.isPlaying();
    }

    /**
     * Like the surface callbacks below, this lifecycle event is only forwarded and is not saved in
     * playerRecord. It is therefore dropped when no player exists yet.
     */
    public void onDetachedFromWindow() {
        Log.d(TAG, this + "onDetachedFromWindow " + mImpl);
        if (mImpl != null) {
            mImpl.onDetachedFromWindow();
        }
    }

    public void onSurfaceTextureDestroyed() {
        Log.d(TAG, this + "SurfaceTexture Available for " + mImpl);
        if (mImpl != null) {
            mImpl.onSurfaceTextureDestroyed();
        }
    }

    public void pause() {
        Log.w(TAG, this + "pause() mImpl:" + mImpl);
        if (mImpl != null) {
            mImpl.pause();
        }
    }

    public void requestUpdateResource() {
        if (mImpl != null) {
            mImpl.requestUpdateResource();
        }
    }

    public void resume() {
        Log.w(TAG, this + "resume() mImpl:" + mImpl);
        if (mImpl != null) {
            mImpl.resume();
        }
    }

    /**
     * Only progress values from 0 to 1 inclusive are accepted; anything else is ignored without a
     * log message.
     */
    public void seekProgress(float progress) {
        if (progress < 0 || progress > 1) {
            return;
        }
        if (mImpl == null) {
            Log.w(TAG, "call seekProgress() before startPlay(), so ignore this call!");
            return;
        }
        mImpl.seekToProgress(progress);
    }

    /**
     * A negative time is ignored.
     */
    public void seekTo(long time) {
        if (time < 0) {
            return;
        }
        if (mImpl == null) {
            Log.w(TAG, "call seekTo() before startPlay(), so ignore this call!");
            return;
        }
        mImpl.seekTo(time);
    }

    public void setAnimView(TCEffectAnimView animView) {
        // The view is stored directly rather than in a PlayerRecord.Value wrapper.
        this.playerRecord.animView = animView;
        if (mImpl != null) {
            mImpl.setAnimView(animView);
        }
    }

    /**
     * 设置支持传入音频数据的回调函数
     */
    public void setAudioFrameDataListener(ITCEffectAudioFrameDataListener audioFrameListener) {
        // The wrapper is created on the first call and changed in place afterwards. A null wrapper
        // means the setting was never made, while a wrapper holding null records an explicit null
        // listener.
        if (this.playerRecord.audioFrameListener == null) {
            this.playerRecord.audioFrameListener = new PlayerRecord.Value<>(audioFrameListener);
        } else {
            this.playerRecord.audioFrameListener.value = audioFrameListener;
        }

        if (mImpl != null) {
            mImpl.setAudioFrameListener(audioFrameListener);
        }
    }

    /**
     * The surface is forwarded only to an existing player and is not recorded, so a surface
     * offered before startPlay is not kept here.
     */
    public void setAvailableSurfaceTexture(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, this + "SurfaceTexture Available with " + surface + ", for " + mImpl);
        if (mImpl != null) {
            mImpl.setSurface(surface, width, height);
        }
    }

    public void setConfig(TCEffectConfig config) {
        Log.d(TAG, this + "setConfig old: " + BitmapDescriber.describe(playerRecord.getConfig()));
        Log.d(TAG, this + "setConfig new: " + BitmapDescriber.describe(config));
        TCEffectConfig oldConfig = playerRecord.getConfig();
        // A different config object counts as a change only when either config is null or the
        // codec type or animation type differs. A new object with the same codec and animation
        // type gives false, so the player is reused. The comparison is against the immediately
        // previous config only: a second call that matches the first one resets the flag to false,
        // even if startPlay has not run in between.
        configChanged = oldConfig == config ? false : (
                oldConfig == null ||
                        config == null ||
                        (
                                oldConfig.getCodecType() != config.getCodecType() ||
                                        (oldConfig.getAnimType() != config.getAnimType())
                        )
        );
        Log.d(TAG, this + "setConfig configChanged: " + configChanged);
        // playerRecord.getConfig() may return PlayerRecord.DEFAULT_CONFIG instead of a stored
        // config, as startPlay checks.
        this.playerRecord.config = config;

        if (mImpl != null) {
            mImpl.setConfig(config);
        }
    }

    public void setDuration(long duration) {
        // Duration and rate are kept mutually exclusive in the record: setDuration clears rate,
        // and setRate clears duration. Whichever was set last is the one that remains for a newly
        // built player.
        this.playerRecord.rate = null;
        if (this.playerRecord.duration == null) {
            this.playerRecord.duration = new PlayerRecord.Value<>(duration);
        } else {
            this.playerRecord.duration.value = duration;
        }
        if (mImpl != null) {
            mImpl.setDuration(duration);
        }
    }

    /**
     * Returns false without the light_game license. Otherwise it creates the processor and returns
     * true only if the Xmagic SDK is present and the helper accepts the listener.
     */
    public boolean setFenviFenListener(ITCEffectFenviFenListener fenviFenListener) {
        Log.d(TAG, "[setTCFenviFenListener], fenviFenListener: " + fenviFenListener);
        // touches Auth so its static state is loaded
        int authState = Auth.state;
        if (!BeautyController.isAuthorized("light_game")) {
            Log.e(TAG, "[setTCFenviFenListener] License checked failed! light game license required!");
            return false;
        }
        // Created lazily. stopGame only acts once this exists, i.e. after a licensed
        // setFenviFenListener or startGame call.
        if (mFenviFenProcessor == null) {
            mFenviFenProcessor = new LightGameProcessor();
        }
        return XmagicReflectHelper.isXmagicSdkExist()
                ? XmagicReflectHelper.setFenviFenListener(fenviFenListener) : false;
    }

    public void setLoop(boolean looping) {
        Log.d(TAG, this + "setLoop(" + looping + ") mImpl:" + mImpl);
        // true is recorded as a loop count of -1, and false as 1.
        setLoopCount(looping ? -1 : 1);
    }

    public void setLoopCount(int loopCount) {
        if (this.playerRecord.loopCount == null) {
            this.playerRecord.loopCount = new PlayerRecord.Value<>(loopCount);
        } else {
            this.playerRecord.loopCount.value = loopCount;
        }
        if (mImpl != null) {
            mImpl.setLoopCount(loopCount);
        }
    }

    public void setMixFetchResourceHandler(IFetchResource fetchResourceHandler) {
        if (this.playerRecord.fetchResourceHandler == null) {
            this.playerRecord.fetchResourceHandler = new PlayerRecord.Value<>(fetchResourceHandler);
        } else {
            this.playerRecord.fetchResourceHandler.value = fetchResourceHandler;
        }
        if (mImpl != null) {
            mImpl.setMixFetchResourceHandler(fetchResourceHandler);
        }
    }

    public void setMixOnResourceClickListener(OnResourceClickListener resourceClickListener) {
        if (this.playerRecord.resourceClickListener == null) {
            this.playerRecord.resourceClickListener = new PlayerRecord.Value<>(resourceClickListener);
        } else {
            this.playerRecord.resourceClickListener.value = resourceClickListener;
        }
        if (mImpl != null) {
            mImpl.setMixOnResourceClickListener(resourceClickListener);
        }
    }

    public void setMute(boolean mute) {
        if (this.playerRecord.mute == null) {
            this.playerRecord.mute = new PlayerRecord.Value<>(mute);
        } else {
            this.playerRecord.mute.value = mute;
        }
        if (mImpl != null) {
            mImpl.setMute(mute);
        }
    }

    public void setPlayListener(ITCEffectPlayListener playListener) {
        if (this.playerRecord.playListener == null) {
            this.playerRecord.playListener = new PlayerRecord.Value<>(playListener);
        } else {
            this.playerRecord.playListener.value = playListener;
        }
        if (mImpl != null) {
            mImpl.setPlayListener(playListener);
        }
    }

    public void setRate(float rate) {
        // Zero and negative rates are ignored and leave any recorded duration in place.
        if (rate <= 0) {
            return;
        }
        this.playerRecord.duration = null;
        if (this.playerRecord.rate == null) {
            this.playerRecord.rate = new PlayerRecord.Value<>(rate);
        } else {
            this.playerRecord.rate.value = rate;
        }
        if (mImpl != null) {
            mImpl.setRate(rate);
        }
    }

    public void setRenderMode(int mode) {
        if (this.playerRecord.renderMode == null) {
            this.playerRecord.renderMode = new PlayerRecord.Value<>(mode);
        } else {
            this.playerRecord.renderMode.value = mode;
        }
        if (mImpl != null) {
            mImpl.setRenderMode(mode);
        }
    }

    public void setRenderRotation(int rotate) {
        // The rotation is normalized into the range 0 to 359: -90 % 360 is -90, which becomes 270,
        // and 450 becomes 90.
        int rotation = rotate % 360;
        if (rotation < 0) {
            rotation += 360;
        }
        // Unlike the other setters, this one replaces the wrapper on every call.
        this.playerRecord.renderRotation = new PlayerRecord.Value<>(rotation);
        if (mImpl != null) {
            mImpl.setRenderRotation(rotation);
        }
    }

    public void setStartTime(long startTime) {
        // The call is logged before validation, so rejected negative values also appear in the
        // log.
        Log.w(TAG, "call setStartTime(" + startTime + ") with mImpl:" + mImpl);
        if (startTime < 0) {
            return;
        }
        if (this.playerRecord.startTime == null) {
            this.playerRecord.startTime = new PlayerRecord.Value<>(startTime);
        } else {
            this.playerRecord.startTime.value = startTime;
        }
        if (mImpl != null) {
            mImpl.setStartTime(startTime);
        }
    }

    public void setSurfaceTextureSize(int width, int height) {
        Log.d(TAG, this + "SurfaceTexture Size for " + mImpl);
        if (mImpl != null) {
            mImpl.onSurfaceSizeChanged(width, height);
        }
    }

    public void setVideoMode(TCEffectPlayerConstant.VideoMode mode) {
        if (this.playerRecord.videoMode == null) {
            this.playerRecord.videoMode = new PlayerRecord.Value<>(mode);
        } else {
            this.playerRecord.videoMode.value = mode;
        }
        if (mImpl != null) {
            mImpl.setVideoMode(mode);
        }
    }

    public boolean startGame(TCEffectParam gameParam) {
        Log.d(TAG, "[startGame], gameParam: " + gameParam);
        // A null parameter returns false before any license check.
        if (gameParam == null) {
            return false;
        }
        // touches Auth so its static state is loaded
        int authState = Auth.state;
        if (!BeautyController.isAuthorized("light_game")) {
            Log.e(TAG, "[startGame] License checked failed! light game license required!");
            return false;
        }
        if (mFenviFenProcessor == null) {
            mFenviFenProcessor = new LightGameProcessor();
        }
        return XmagicReflectHelper.isXmagicSdkExist() ? XmagicReflectHelper.applyGameParam(gameParam) : false;
    }

    /**
     * Returns the code from the player's startPlay. Any current player is always stopped with
     * clearLastFrame true before the reuse decision is made.
     */
    public int startPlay(String playUrl) {
        Log.d(TAG, "-------------------------- " + this + " startPlay --------------------------");
        TCEffectConfig config = playerRecord.getConfig();
        if (config == PlayerRecord.DEFAULT_CONFIG) {
            Log.d(TAG, this + "startPlay auto use default config :" + BitmapDescriber.describe(config));
        }
        Log.d(TAG, this + "startPlay configChanged :" + configChanged + " with config :" + BitmapDescriber.describe(config));
        if (mImpl != null) {
            Log.d(TAG, this + "startPlay auto release last :" + mImpl);
            mImpl.stopPlay(true);
        }
        // 如果mImpl没有, 则装备新的
        if (configChanged || mImpl == null) {
            Log.d(TAG, this + "startPlay create new because configChanged:" + configChanged + ", last:" + mImpl);
            // The factory picks the player from the config and URL. Passing playerRecord lets the
            // new player receive every setting recorded so far.
            mImpl = new PlayerImpl(
                    EffectPlayer.PlayerFactory.create(context, playUrl, config),
                    playerRecord,
                    playUrl
            );
            Log.d(TAG, this + "startPlay create new final instance:" + mImpl);
        } else if (mImpl instanceof PlayerImpl) { // config没有change, 如果是已经初始化过的
            String lastUrl = ((PlayerImpl) mImpl).url;
            TCEffectConfig.AnimType lastAnimType = mImpl.getAnimType();
            TCEffectConfig.AnimType newAnimType = config.getAnimType();
            // AUTO is resolved from the URL in the same way as in preloadTCAnimInfo.
            if (config.getAnimType() == TCEffectConfig.AnimType.AUTO) {// 自动识别MP4-TCMP4
                newAnimType = BitmapDescriber.detectAnimType(playUrl);
            }
            Log.d(TAG, this + "startPlay last[" + lastAnimType + "] url:" + lastUrl);
            Log.d(TAG, this + "startPlay now [" + newAnimType + "] url:" + playUrl);
            // 成功获取动画类型 之前不同则更换
            if (!lastAnimType.equals(newAnimType)) {
                Log.d(TAG, this + "startPlay create new because playerType changed last:" + mImpl);
                mImpl = new PlayerImpl(
                        EffectPlayer.PlayerFactory.create(context, playUrl, config),
                        playerRecord,
                        playUrl
                );
                Log.d(TAG, this + "startPlay create new because playerType changed final instance:" + mImpl);
            } else {
                Log.d(TAG, this + "startPlay reused mImpl:" + mImpl);
                ((PlayerImpl) mImpl).url = playUrl;
            }
        }
        // Clearing the flag lets the next startPlay with an unchanged config reuse this player.
        configChanged = false;

        return mImpl.startPlay(playUrl);
    }

    public boolean stopGame() {
        Log.d(TAG, "[stopGame]");
        // touches Auth so its static state is loaded
        int authState = Auth.state;
        if (!BeautyController.isAuthorized("light_game")) {
            Log.e(TAG, "[stopGame] License checked failed! light game license required!");
            return false;
        }
        // Stopping sends an empty TCEffectParam. It returns false when no processor was ever
        // created or the SDK is absent.
        if (mFenviFenProcessor != null && XmagicReflectHelper.isXmagicSdkExist()) {
            TCEffectParam tcEffectParam = new TCEffectParam();
            return XmagicReflectHelper.applyGameParam(tcEffectParam);
        }
        return false;
    }

    public void stopPlay(boolean clearLastFrame) {
        if (this.mImpl != null) {
            this.mImpl.stopPlay(clearLastFrame);
        }
    }

    @Override
    public String toString() {
        // Used as the log prefix throughout this class; the hex hash code tells instances apart in
        // the logs.
        return new StringBuilder()
                .append("TCEffectPlayer")
                .append("[").append(Integer.toHexString(hashCode())).append("] ")
                .toString();
    }
}
