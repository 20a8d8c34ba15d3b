/*
 * Fetches the images and texts listed in a MixConfig's sources, writes them into the config's PAG
 * file, and turns taps into resource-click callbacks. onConfigCreate stores the config, installs a
 * DefaultFetchResource if no handler was set, and calls fetchResourcesSync. That method issues one
 * fetch per img or txt source and then blocks on lock until each callback has called
 * onFetchFinished, or until releaseResources sets finished. Fetch results are stored on the
 * MixSource objects themselves (bitmap, tag, text), and requestReloadResource later copies them
 * into config.pagFile at the index given by the numeric srcId. onDispatchTouchEvent maps an
 * ACTION_DOWN point into content coordinates, finds a source that owns a layer under that point,
 * and posts the click to the main thread.
 */
package com.tencent.tcmediax.tceffectplayer.l;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tencent.libtcpag.PAGFile;
import com.tencent.libtcpag.PAGImage;
import com.tencent.libtcpag.PAGLayer;
import com.tencent.libtcpag.PAGText;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectPlayerConstant;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResource;
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceTxtResult;
import com.tencent.tcmediax.tceffectplayer.api.mix.Resource;
import com.tencent.tcmediax.tceffectplayer.api.plugin.OnResourceClickListener;
import com.tencent.tcmediax.tceffectplayer.player.MixPlayerHost;
import com.tencent.tcmediax.tceffectplayer.j.MixSource;
import com.tencent.tcmediax.tceffectplayer.k.EffectConfig;
import com.tencent.tcmediax.tceffectplayer.k.MixConfig;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;
import com.tencent.tcmediax.tceffectplayer.plugin.IAlphaAnimPlugin;
import com.tencent.tcmediax.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourcePlugin implements IAlphaAnimPlugin {

    private static final String TAG = "TCEffect.Plugin.TEPG";

    public final MixPlayerHost host;

    /**
     * Stays null until set through setMixFetchResourceHandler or by onConfigCreate. onConfigCreate
     * fills it only when it is null, so a handler set beforehand is kept.
     */
    public IFetchResource fetchHandler;

    public ResourcePlugin(MixPlayerHost host) {
        this.host = host;
    }

    public MixConfig config;
    public OnResourceClickListener clickListener;


    @Override
    public int onConfigCreate(EffectConfig cfg) {
        // A config that is not a MixConfig is accepted with OK and leaves any earlier config in
        // place.
        if (!(cfg instanceof MixConfig)) {
            return TCEffectPlayerConstant.OK;
        }
        config = (MixConfig) cfg;
        if (fetchHandler == null) {
            fetchHandler = new DefaultFetchResource();
        }
        // Blocks the calling thread until the fetch round ends. The handler must therefore call
        // back either inline or from another thread; a callback queued for this same thread cannot
        // run while it waits.
        fetchResourcesSync();
        return TCEffectPlayerConstant.OK;
    }

    /**
     * Counts callbacks in the current fetch round. The wait compares it with the number of
     * sources.
     */
    public int fetchedCount = 0;
    public final Object lock = new Object();
    /**
     * Set by releaseResources to end a pending wait early, and reset at the start of each fetch
     * round.
     */
    public boolean finished = false;

    /**
     * Each call counts once, whichever source it came from, and wakes the waiter so it can compare
     * the count again.
     */
    public final synchronized void onFetchFinished() {
        synchronized (lock) {
            fetchedCount++;
            lock.notifyAll();
        }
    }

    public void fetchResourcesSync() {
        synchronized (lock){
            finished = false;
        }
        long startTime = SystemClock.elapsedRealtime();
        List<MixSource> resources = config.sources;
        int toFetchCount = resources.size();
        // Reset before any request is issued, so that only callbacks from this round count toward
        // toFetchCount.
        fetchedCount = 0;

        for (MixSource info : resources) {

            // info.srcType must be non-null here.
            if (info.srcType.equals("img")) {
                Log.i(TAG, "fetch image " + info.srcId);

                // The callback writes the bitmap onto this same MixSource object, which is where
                // requestReloadResource reads it.
                fetchHandler.fetchImage(new Resource(info), bitmap -> onImageFetched(info, bitmap));

            } else if (info.srcType.equals("txt")) {
                Log.i(TAG, "fetch txt " + info.srcId);
                fetchHandler.fetchText(new Resource(info), new IFetchResourceTxtResult() {
                    @Override
                    public void fetch(String txt) {
                        // A plain string clears info.text, so requestReloadResource uses info.tag.
                        // loadTextForPlayer below does the reverse.
                        info.text = null;
                        info.tag = txt;
                        Log.i(TAG, "fetch text " + info.srcId + " finish txt is " + txt);
                        onFetchFinished();
                    }

                    @Override
                    public void loadTextForPlayer(TCEffectText text) {

                        info.tag = "";
                        info.text = text;
                        Log.i(TAG, "fetch text(TCEffectText) " + info.srcId + " finish txt is " + BitmapDescriber.describe(text));
                        onFetchFinished();
                    }
                });
            }
        }
        // Blocks until every fetch callback has reported back or the plugin is released.
        synchronized (lock) {
            // The condition is checked again after every wakeup, so a notify from one callback
            // does not end the wait while others are still pending. An interrupt is logged and the
            // wait resumes.
            while (fetchedCount < toFetchCount && !finished) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "fetchResourceSync cost=" + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }

    private void notifyResourceClick(Resource resource) {
        // Reads the field once, so a listener cleared between the null check and the call cannot
        // cause a null dereference.
        OnResourceClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(resource);
        }
    }

    /**
     * A null bitmap is stored as it is; requestReloadResource then takes the bad-bitmap path for
     * this source.
     */
    private void onImageFetched(MixSource src, Bitmap bmp) {
        src.bitmap = bmp;
        Log.i(TAG, "fetch image " + src.srcId + " finish bitmap is " + bmp);
        onFetchFinished();
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy plugins");
        // Shares releaseResources with onRelease, so either call unblocks a pending fetch and
        // clears the sources.
        releaseResources();
    }

    @Override
    public void onRelease() {
        Log.i(TAG, "onRelease");
        releaseResources();
    }

    /**
     * Wakes any thread blocked in fetchResourcesSync before tearing down, so a release from
     * another thread ends the wait even if some callbacks never come. Because the sources are
     * cleared at the end, later reloads loop over nothing and requestUpdateResource returns false.
     */
    public final void releaseResources() {
        synchronized (lock) {
            finished = true;
            lock.notifyAll();
        }
        if (config != null && config.sources != null) {
            List<Resource> images = new ArrayList<>();
            List<MixSource> sources = config.sources;
            for (MixSource info : sources) {
                // Image entries go to the fetch handler for release. For txt entries, any info.bitmap
                // bitmap is recycled here.
                if (info.srcType.equals("img")) {
                    images.add(new Resource(info));
                } else if (info.srcType.equals("txt")) {
                    if (info.bitmap != null) {
                        info.bitmap.recycle();
                    }
                }
            }
            if (fetchHandler != null) {
                // The image list is handed over even when it is empty.
                fetchHandler.releaseResource(images);
            }
            sources.clear();
        }
    }

    @Override
    public void onRenderCreate() {
    }

    @Override
    public void onRendering(int timeMs) {

    }

    // Pushes the fetched images and texts into the PAG file.
    @Override
    public void requestReloadResource() {
        PAGFile pag = config == null ? null : config.pagFile;
        if (pag == null) {
            return;
        }
        // These counts bound the valid replacement indices, checked separately for images and
        // texts.
        int imageCount = pag.numImages();
        int textCount = pag.numTexts();

        for (MixSource source : config.sources) {
            int index = -1;
            try {
                // A non-numeric source.srcId leaves index at -1.
                index = Integer.parseInt(source.srcId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ("img".equals(source.srcType)) {
                if (source.bitmap == null || source.bitmap.isRecycled()) {
                    Log.i(TAG, "[requestReloadResource] TEPG replaceImage bad bitmap :" + BitmapDescriber.describe(source.bitmap));
                    pag.replaceImage(index, null);
                } else {
                    if (index < 0 || index >= imageCount) {
                        Log.i(TAG, "[requestReloadResource] TEPG replaceImage bad index :" + index);
                    } else {
                        pag.replaceImage(index, PAGImage.FromBitmap(source.bitmap));
                        Log.i(TAG, "[requestReloadResource] TEPG replaceImage success for " + index);
                    }
                }
            } else if ("txt".equals(source.srcType)) {
                // After loadTextForPlayer, tag is the empty string rather than null, so this
                // branch is reached only when neither callback supplied anything, or when a
                // plain-string fetch delivered null.
                if (source.tag == null && source.text == null) {
                    Log.i(TAG, "[requestReloadResource] TEPG replaceText bad text : null");
                    pag.replaceText(index, null);
                } else {
                    if (index < 0 || index >= textCount) {
                        Log.i(TAG, "[requestReloadResource] TEPG replaceText bad index :" + index);
                    } else {
                        // Starts from the file's own text data, so only the fields set in source.text
                        // override it.
                        PAGText data = pag.getTextData(index);
                        if (source.text != null) {
                            if (source.text.text != null) {
                                data.text = source.text.text;
                            }
                            if (!TextUtils.isEmpty(source.text.fontStyle)) {
                                data.fontStyle = source.text.fontStyle;
                            }
                            // A color of 0 means "not set", so the file's own fill color is kept.
                            if (source.text.color != 0) {
                                data.fillColor = source.text.color;
                            }
                            if (source.text.alignment != -1) {
                                // Alignment mapping: 0 gives 0, 2 gives 2, and any other value
                                // except -1 (for example 1 or 5) gives 1. A value of -1 keeps the
                                // file's justification.
                                data.justification = 0 == source.text.alignment ? 0 : (2 == source.text.alignment ? 2 : 1);
                            }
                            // A zero or negative size keeps the file's font size.
                            if (source.text.fontSize > 0) {
                                data.fontSize = source.text.fontSize;
                            }

                        } else {
                            // On this path text is null, so the branch above guarantees that tag
                            // is non-null.
                            data.text = source.tag;
                        }
                        pag.replaceText(index, data);
                        Log.i(TAG, "[requestReloadResource] TEPG replaceText success for " + index);
                    }
                }
            }
        }
    }

    @Override
    public boolean requestUpdateResource() {
        PAGFile pag = config == null ? null : config.pagFile;
        if (pag == null) {
            return false;
        }
        List<MixSource> sources = config == null ? null : config.sources;
        if (sources == null || sources.isEmpty()) {
            return false;
        }
        fetchResourcesSync();
        return true;
    }

    @Override
    public TCEffectAnimInfo.MixInfo getMixInfo() {
        TCEffectAnimInfo.MixInfo mixInfo = null;
        // Before any MixConfig arrives, the info comes from host.mixConfig.
        if (config != null) {
            mixInfo = config.getMixInfo();
        } else if (host != null && host.mixConfig != null) {
            mixInfo = host.mixConfig.getMixInfo();
        }
        return mixInfo;
    }

    @Override
    public void setMixFetchResourceHandler(IFetchResource handler) {
        // Takes effect from the next fetch round. A handler set before onConfigCreate replaces the
        // default one.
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

    @Override
    public boolean onDispatchTouchEvent(MotionEvent ev) {
        // Without a listener or a config the event is not consumed.
        if (clickListener == null || config == null) {
            return false;
        }
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        Resource resource = null;
        // Only ACTION_DOWN is examined. Move, up and cancel events leave resource null and return
        // false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Without a PAG view no mapping is possible, so the tap is not consumed.
                if (null != config.pagView) {
                    int viewWidth = config.pagView.getWidth();
                    int viewHeight = config.pagView.getHeight();
                    int scaleMode = config.pagView.scaleMode();
                    // The content size comes from config.bounds. If it, or the view size, is not
                    // positive, the matrix stays identity and the raw view point is used.
                    int width = (int) config.bounds.width();
                    int height = (int) config.bounds.height();

                    Matrix matrix = new Matrix();
                    // scaleMode: 0 leaves the matrix as identity, 1 stretches, 3 scales to cover, any other mode scales to fit
                    if (0 != scaleMode && viewWidth > 0 && viewHeight > 0 && width > 0 && height > 0) {
                        // The matrix maps view points into content points. Cover example: content
                        // 1000x1000, view 500x250 gives scalew 2 and scaleh 4, so scale is 2 with
                        // y shift (1000 - 250*2)*0.5 = 250. The tap (250,125) then maps to
                        // (500,500), the content centre.
                        float scalew = width * 1.0f / viewWidth;
                        float scaleh = height * 1.0f / viewHeight;
                        if (1 == scaleMode) {
                            matrix.setScale(scalew, scaleh);
                        } else if (3 == scaleMode) {
                            float scale = Math.min(scalew, scaleh);
                            matrix.setScale(scale, scale);
                            if (scalew < scaleh) {
                                matrix.postTranslate(0, (height - viewHeight * scale) * 0.5f);
                            } else {
                                matrix.postTranslate((width - viewWidth * scale) * 0.5f, 0);
                            }
                        } else {
                            // Fit, same sizes: scale is 4 with x shift (1000 - 500*4)*0.5 = -500,
                            // so (250,125) also maps to (500,500).
                            float scale = Math.max(scalew, scaleh);
                            matrix.setScale(scale, scale);
                            if (scalew > scaleh) {
                                matrix.postTranslate(0, (height - viewHeight * scale) * 0.5f);
                            } else {
                                matrix.postTranslate((width - viewWidth * scale) * 0.5f, 0);
                            }
                        }
                    }
                    //convert x,y to inner position
                    float[] pos = new float[]{x, y};
                    matrix.mapPoints(pos);
                    PAGLayer[] layers = config.pagFile.getLayersUnderPoint(pos[0], pos[1]);
                    if (null != layers) {
                        Log.i("TCEffect.Config.PAG", "layersUnderPoint :" + Arrays.toString(layers));
                        // The labelled break ends all three loops at the first match. Priority
                        // therefore follows the order returned by getLayersUnderPoint, then the
                        // order of config.sources.
                        search:
                        for (PAGLayer layer : layers) {
                            for (MixSource source : config.sources) {
                                for (PAGLayer srcLayer : source.layers) {
                                    if (srcLayer.equals(layer)) {
                                        resource = new Resource(source);
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }

        if (resource != null) {
            final Resource clicked = resource;
            // The listener runs later on the main thread, but the down event is reported as
            // consumed right away.
            new Handler(Looper.getMainLooper()).post(() -> notifyResourceClick(clicked));
            return true;
        }
        return false;
    }
}
