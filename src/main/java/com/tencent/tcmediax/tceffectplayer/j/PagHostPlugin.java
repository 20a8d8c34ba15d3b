package com.tencent.tcmediax.tceffectplayer.j;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceTxtResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.k.AnimConfig;
import com.tencent.tcmediax.tceffectplayer.l.DefaultFetchResource;
import com.tencent.tcmediax.tceffectplayer.k.EffectConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.AnimInfoParser;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.player.PlayerHandle;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mix plugin of an MP4 player: fetches the images and texts of the config's "src" sources
 * through an IFetchResource, draws them at their "frames" rects over each frame (MixRenderer), and
 * maps taps on them to the OnResourceClickListener.
 */
public class PagHostPlugin implements IAlphaAnimPlugin {
    private static final String TAG = "TCEffect.Plugin.Mix";

    public final PlayerHandle host;
    public final SrcConfig srcConfig = new SrcConfig();

    public AnimConfig config;
    public IFetchResource fetchHandler;
    public OnResourceClickListener clickListener;
    /** Built on the render thread; null while there is nothing to mix. */
    public MixRenderer renderer;
    /** The frame given to the last onRendering; taps hit the sources placed on it. */
    public volatile int renderedIndex = -1;

    public int fetchedCount = 0;
    public final Object lock = new Object();
    public boolean finished = false;

    public PagHostPlugin(PlayerHandle host) {
        this.host = host;
    }

    public SrcConfig getSrcConfig() {
        return srcConfig;
    }

    /** The image and text sources by srcId, and the sources placed on each frame by frame index. */
    public static class SrcConfig {
        public final Map<String, MixSource> srcMap = new ConcurrentHashMap<>();
        public final Map<Integer, List<Placement>> frames = new ConcurrentHashMap<>();
    }

    /** One "objs" entry of a frame: the source and its rect in animation pixels. */
    public static class Placement {
        public final String srcId;
        public final AnimConfig.Rect rect;

        public Placement(String srcId, AnimConfig.Rect rect) {
            this.srcId = srcId;
            this.rect = rect;
        }
    }

    /**
     * Reads "src" and "frames" of an AnimConfig's JSON and blocks until every source was fetched
     * or the plugin is released. Other configs, a config without "src" and a "src" or "frames"
     * that can't be read leave nothing to mix and return OK.
     */
    @Override
    public int onConfigCreate(EffectConfig cfg) {
        if (!(cfg instanceof AnimConfig)) {
            return TCEffectPlayerConstant.OK;
        }
        config = (AnimConfig) cfg;
        srcConfig.srcMap.clear();
        srcConfig.frames.clear();
        JSONObject json = config.jsonConfig;
        if (json == null || !json.has("src")) {
            return TCEffectPlayerConstant.OK;
        }
        try {
            JSONArray srcs = json.getJSONArray("src");
            for (int i = 0; i < srcs.length(); i++) {
                MixSource source = new MixSource(srcs.getJSONObject(i));
                // Only images and texts are drawn. A duplicate srcId keeps the later entry.
                if ("img".equals(source.srcType) || "txt".equals(source.srcType)) {
                    srcConfig.srcMap.put(source.srcId, source);
                }
            }
            JSONArray frames = json.optJSONArray("frames");
            for (int i = 0; frames != null && i < frames.length(); i++) {
                JSONObject frame = frames.getJSONObject(i);
                JSONArray objs = frame.getJSONArray("objs");
                List<Placement> placed = new ArrayList<>();
                for (int k = 0; k < objs.length(); k++) {
                    JSONObject obj = objs.getJSONObject(k);
                    placed.add(new Placement(obj.getString("srcId"), AnimConfig.Rect.parse(obj.getJSONArray("rect"))));
                }
                srcConfig.frames.put(frame.getInt("index"), placed);
            }
        } catch (Exception e) {
            Log.e(TAG, "onConfigCreate bad src/frames, nothing to mix: " + e);
            srcConfig.srcMap.clear();
            srcConfig.frames.clear();
            return TCEffectPlayerConstant.OK;
        }
        if (fetchHandler == null) {
            fetchHandler = new DefaultFetchResource();
        }
        fetchResourcesSync();
        return TCEffectPlayerConstant.OK;
    }

    private void onFetchFinished() {
        synchronized (lock) {
            fetchedCount++;
            lock.notifyAll();
        }
    }

    /** Fetches every source, then waits until all answered or the plugin is released. */
    public void fetchResourcesSync() {
        long startTime = SystemClock.elapsedRealtime();
        List<MixSource> sources = new ArrayList<>(srcConfig.srcMap.values());
        synchronized (lock) {
            finished = false;
            fetchedCount = 0;
        }
        for (MixSource source : sources) {
            Log.i(TAG, "fetch " + source.srcType + " " + source.srcId);
            if ("img".equals(source.srcType)) {
                fetchHandler.fetchImage(new Resource(source), bitmap -> onImageFetched(source, bitmap));
            } else {
                fetchHandler.fetchText(new Resource(source), new IFetchResourceTxtResult() {
                    @Override
                    public void fetch(String txt) {
                        source.text = null;
                        source.tag = txt;
                        onTextFetched(source);
                    }

                    @Override
                    public void loadTextForPlayer(TCEffectText text) {
                        source.tag = "";
                        source.text = text;
                        onTextFetched(source);
                    }
                });
            }
        }
        synchronized (lock) {
            while (fetchedCount < sources.size() && !finished) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "fetchResourceSync cost=" + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }

    private void onImageFetched(MixSource source, Bitmap bitmap) {
        source.bitmap = bitmap;
        Log.i(TAG, "fetch image " + source.srcId + " finish bitmap is " + BitmapDescriber.describe(bitmap));
        onFetchFinished();
    }

    private void onTextFetched(MixSource source) {
        source.bitmap = drawText(source);
        Log.i(TAG, "fetch text " + source.srcId + " finish txt is " + (source.text != null ? BitmapDescriber.describe(source.text) : source.tag));
        onFetchFinished();
    }

    /**
     * Draws the source's text into a bitmap of the source's size (w x h), vertically centred. A
     * TCEffectText's colour, size, alignment and "bold" font style override the source's own; no
     * size fills 80% of the height; alignment 0 is left, 2 right, anything else centred.
     */
    static Bitmap drawText(MixSource source) {
        TCEffectText text = source.text;
        String str = text != null ? text.text : source.tag;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, source.width), Math.max(1, source.height), Bitmap.Config.ARGB_8888);
        if (TextUtils.isEmpty(str)) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(text != null && text.color != 0 ? text.color : source.color);
        float fontSize = text != null && text.fontSize > 0 ? text.fontSize : source.fontSize;
        paint.setTextSize(fontSize > 0 ? fontSize : bitmap.getHeight() * 0.8f);
        paint.setFakeBoldText("bold".equalsIgnoreCase(text != null && !TextUtils.isEmpty(text.fontStyle) ? text.fontStyle : source.style));
        int alignment = text != null && text.alignment != -1 ? text.alignment : source.textAlignment;
        float x = bitmap.getWidth() / 2f;
        paint.setTextAlign(Paint.Align.CENTER);
        if (alignment == 0) {
            paint.setTextAlign(Paint.Align.LEFT);
            x = 0;
        } else if (alignment == 2) {
            paint.setTextAlign(Paint.Align.RIGHT);
            x = bitmap.getWidth();
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        new Canvas(bitmap).drawText(str, x, bitmap.getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
        return bitmap;
    }

    @Override
    public void onRenderCreate() {
        renderer = srcConfig.srcMap.isEmpty() ? null : new MixRenderer(this);
    }

    @Override
    public void onRendering(int frameIndex) {
        renderedIndex = frameIndex;
        List<Placement> placed = srcConfig.frames.get(frameIndex);
        if (renderer != null && placed != null && config != null) {
            renderer.renderFrame(config.width, config.height, placed);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        releaseResources();
    }

    @Override
    public void onRelease() {
        Log.i(TAG, "onRelease");
        releaseResources();
    }

    /**
     * Ends a blocked fetch, hands the images back to the fetch handler, recycles the text bitmaps
     * and forgets the sources.
     */
    public void releaseResources() {
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
        renderer = null;
        List<Resource> images = new ArrayList<>();
        for (MixSource source : srcConfig.srcMap.values()) {
            if ("img".equals(source.srcType)) {
                images.add(new Resource(source));
            } else if (source.bitmap != null) {
                source.bitmap.recycle();
            }
        }
        if (fetchHandler != null && !images.isEmpty()) {
            fetchHandler.releaseResource(images);
        }
        srcConfig.srcMap.clear();
        srcConfig.frames.clear();
    }

    /** On the render thread: uploads the bitmaps fetched last as the sources' textures. */
    @Override
    public void requestReloadResource() {
        if (renderer != null) {
            renderer.reloadTextures();
        }
    }

    /** Fetches every source again (blocking like onConfigCreate); false when there is none. */
    @Override
    public boolean requestUpdateResource() {
        if (srcConfig.srcMap.isEmpty() || fetchHandler == null) {
            return false;
        }
        fetchResourcesSync();
        return true;
    }

    @Override
    public TCEffectAnimInfo.MixInfo getMixInfo() {
        if (config == null || config.jsonConfig == null || srcConfig.srcMap.isEmpty()) {
            return null;
        }
        return AnimInfoParser.parseMixInfo(config.jsonConfig);
    }

    @Override
    public void setMixFetchResourceHandler(IFetchResource handler) {
        fetchHandler = handler;
    }

    @Override
    public IFetchResource getMixFetchResourceHandler() {
        return fetchHandler;
    }

    @Override
    public void setMixOnResourceClickListener(OnResourceClickListener listener) {
        clickListener = listener;
    }

    /**
     * A down tap is mapped from view coordinates to animation pixels through the texture view's
     * rect (which shows the whole animation scaled to it) and hit-tested against the sources
     * placed on the frame drawn last, topmost first. A hit is consumed and reported on the main
     * thread; anything else is not consumed.
     */
    @Override
    public boolean onDispatchTouchEvent(MotionEvent event) {
        OnResourceClickListener listener = clickListener;
        List<Placement> placed = srcConfig.frames.get(renderedIndex);
        TCEffectAnimView view = host.getAnimView();
        if (listener == null || config == null || placed == null || view == null
                || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        RectF display = view.getSurfaceDisplayRectF();
        if (display.width() <= 0 || display.height() <= 0) {
            return false;
        }
        float x = (event.getX() - display.left) * config.width / display.width();
        float y = (event.getY() - display.top) * config.height / display.height();
        for (int i = placed.size() - 1; i >= 0; i--) {
            AnimConfig.Rect rect = placed.get(i).rect;
            MixSource source = srcConfig.srcMap.get(placed.get(i).srcId);
            if (source != null && x >= rect.x && x < rect.x + rect.w && y >= rect.y && y < rect.y + rect.h) {
                Resource resource = new Resource(source);
                new Handler(Looper.getMainLooper()).post(() -> listener.onClick(resource));
                return true;
            }
        }
        return false;
    }
}
