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
import com.tencent.tcmediax.tceffectplayer.api.mix.IFetchResourceImgResult;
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

/**
 * Fills the mix sources of a MixConfig through an IFetchResource, writes the results into the PAG
 * file, and maps taps to the matching source.
 */
public class ResourcePlugin implements IAlphaAnimPlugin {

    private static final String TAG = "TCEffect.Plugin.TEPG";

    public final MixPlayerHost host;

    public IFetchResource fetchHandler;

    public ResourcePlugin(MixPlayerHost host) {
        this.host = host;
    }

    public MixConfig config;
    public OnResourceClickListener clickListener;


    @Override
    public int onConfigCreate(EffectConfig cfg) {
        // Other config types are accepted with OK, and the plugin stays idle.
        if (!(cfg instanceof MixConfig)) {
            return TCEffectPlayerConstant.OK;
        }
        config = (MixConfig) cfg;
        // Default handler: images come back null and texts empty, so every fetch still reports
        // back and the blocking wait ends.
        if (fetchHandler == null) {
            fetchHandler = new IFetchResource() {
                @Override
                public void fetchImage(Resource resource, IFetchResourceImgResult callback) {
                    callback.fetch(null);
                }

                @Override
                public void fetchText(Resource resource, IFetchResourceTxtResult callback) {
                    callback.fetch("");
                }

                @Override
                public void releaseResource(List<Resource> resources) {
                    for (Resource info : resources) {
                        if (info.bitmap != null) {
                            info.bitmap.recycle();
                        }
                    }
                }
            };

        }
        // Blocks the calling thread until all fetch callbacks have run or the plugin is released.
        fetchResourcesSync();
        return TCEffectPlayerConstant.OK;
    }

    public int fetchedCount = 0;
    public final Object lock = new Object();
    public boolean finished = false;

    /**
     * Counts one finished fetch and wakes the thread waiting in fetchResourcesSync.
     */
    public final synchronized void onFetchFinished() {
        synchronized (lock) {
            fetchedCount++;
            lock.notifyAll();
        }
    }

    public void fetchResourcesSync() {
        // Clearing finished lets this wait block again after an earlier release.
        synchronized (lock){
            finished = false;
        }
        long ct = SystemClock.elapsedRealtime();
        List<MixSource> resources = config.a;
        // The count includes every entry, but only "img" and "txt" entries call back. An entry of
        // any other type keeps the wait open until releaseResources sets finished. An empty list
        // does not wait.
        int toFetchCount = resources.size();
        fetchedCount = 0;

        for (MixSource info : resources) {

            // info.d must be non-null here.
            if (info.d.equals("img")) {
                Log.i(TAG, "fetch image " + info.a);

                fetchHandler.fetchImage(new Resource(info), bitmap -> onImageFetched(info, bitmap));

            } else if (info.d.equals("txt")) {
                Log.i(TAG, "fetch txt " + info.a);
                fetchHandler.fetchText(new Resource(info), new IFetchResourceTxtResult() {
                    @Override
                    public void fetch(String txt) {
                        // A plain string clears info.j, so requestReloadResource uses info.g.
                        // loadTextForPlayer below does the reverse.
                        info.j = null;
                        info.g = txt;
                        Log.i(TAG, "fetch text " + info.a + " finish txt is " + txt);
                        onFetchFinished();
                    }

                    @Override
                    public void loadTextForPlayer(TCEffectText text) {

                        info.g = "";
                        info.j = text;
                        Log.i(TAG, "fetch text(TCEffectText) " + info.a + " finish txt is " + BitmapDescriber.describe(text));
                        onFetchFinished();
                    }
                });
            }
        }
        // Blocks until every fetch callback has reported back or the plugin is released.
        synchronized (lock) {
            // The loop re-checks after each wakeup. An interrupt is only printed, and the wait
            // continues.
            while (fetchedCount < toFetchCount && !finished) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "fetchResourceSync cost=" + (SystemClock.elapsedRealtime() - ct) + "ms");
    }

    /**
     * clickListener is read once, so a concurrent change between the check and the call cannot
     * reach onClick with null.
     */
    private void notifyResourceClick(Resource resource) {
        OnResourceClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(resource);
        }
    }

    private void onImageFetched(MixSource src, Bitmap bmp) {
        src.p = bmp;
        Log.i(TAG, "fetch image " + src.a + " finish bitmap is " + bmp);
        onFetchFinished();
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy plugins");
        releaseResources();
    }

    @Override
    public void onRelease() {
        Log.i(TAG, "onRelease");
        releaseResources();
    }

    public final void releaseResources() {
        synchronized (lock) {
            // Setting finished under the lock and notifying releases any thread blocked in
            // fetchResourcesSync.
            finished = true;
            lock.notifyAll();
        }
        if (config != null && config.a != null) {
            List<Resource> mbmp = new ArrayList<>();
            List<MixSource> sources = config.a;
            for (MixSource info : sources) {
                // Image entries go to the fetch handler for release. For txt entries, any info.p
                // bitmap is recycled here.
                if (info.d.equals("img")) {
                    mbmp.add(new Resource(info));
                } else if (info.d.equals("txt")) {
                    if (info.p != null) {
                        info.p.recycle();
                    }
                }
            }
            if (fetchHandler != null) {
                fetchHandler.releaseResource(mbmp);
            }
            // After clearing, requestUpdateResource returns false and taps match no source.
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
        PAGFile pag = config == null ? null : config.b;
        if (pag == null) {
            return;
        }
        int images = pag.numImages();
        int txts = pag.numTexts();

        for (MixSource source : config.a) {
            int index = -1;
            try {
                // A non-numeric info.a leaves index at -1.
                index = Integer.parseInt(source.a);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ("img".equals(source.d)) {
                // A missing or recycled bitmap clears the slot instead of passing it to
                // PAGImage.FromBitmap.
                if (source.p == null || source.p.isRecycled()) {
                    Log.i(TAG, "[requestReloadResource] TEPG replaceImage bad bitmap :" + BitmapDescriber.describe(source.p));
                    pag.replaceImage(index, null);
                } else {
                    if (index < 0 || index >= images) {
                        Log.i(TAG, "[requestReloadResource] TEPG replaceImage bad index :" + index);
                    } else {
                        pag.replaceImage(index, PAGImage.FromBitmap(source.p));
                        Log.i(TAG, "[requestReloadResource] TEPG replaceImage success for " + index);
                    }
                }
            } else if ("txt".equals(source.d)) {
                if (source.g == null && source.j == null) {
                    Log.i(TAG, "[requestReloadResource] TEPG replaceText bad text : null");
                    pag.replaceText(index, null);
                } else {
                    if (index < 0 || index >= txts) {
                        Log.i(TAG, "[requestReloadResource] TEPG replaceText bad index :" + index);
                    } else {
                        // Starts from the file's own text data, so only the fields set in j
                        // override it.
                        PAGText data = pag.getTextData(index);
                        if (source.j != null) {
                            if (source.j.text != null) {
                                data.text = source.j.text;
                            }
                            if (!TextUtils.isEmpty(source.j.fontStyle)) {
                                data.fontStyle = source.j.fontStyle;
                            }
                            // Color 0, alignment -1 and a fontSize of 0 or less keep the file's
                            // value. Alignment 0 and 2 pass through, and any other value becomes
                            // 1.
                            if (source.j.color != 0) {
                                data.fillColor = source.j.color;
                            }
                            if (source.j.alignment != -1) {
                                data.justification = 0 == source.j.alignment ? 0 : (2 == source.j.alignment ? 2 : 1);
                            }
                            if (source.j.fontSize > 0) {
                                data.fontSize = source.j.fontSize;
                            }

                        } else {
                            data.text = source.g;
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
        // Returns true whenever a refetch ran, whatever came back. The refetch blocks like
        // onConfigCreate.
        PAGFile pag = config == null ? null : config.b;
        if (pag == null) {
            return false;
        }
        List<MixSource> sources = config == null ? null : config.a;
        if (sources == null || sources.isEmpty()) {
            return false;
        }
        fetchResourcesSync();
        return true;
    }

    @Override
    public TCEffectAnimInfo.MixInfo getMixInfo() {
        TCEffectAnimInfo.MixInfo mixInfo = null;
        // Before any MixConfig arrives, the info comes from host.k.
        if (config != null) {
            mixInfo = config.a();
        } else if (host != null && host.k != null) {
            mixInfo = host.k.a();
        }
        return mixInfo;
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

    @Override
    public boolean onDispatchTouchEvent(MotionEvent ev) {
        // Without a listener or config, touches are not consumed.
        if (clickListener == null || config == null) {
            return false;
        }
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        Resource resource = null;
        switch (action) {
            // Only ACTION_DOWN is hit-tested; every other action returns false.
            case MotionEvent.ACTION_DOWN:
                if (null != config.c) {
                    int viewWidth = config.c.getWidth();
                    int viewHeight = config.c.getHeight();
                    int scaleMode = config.c.scaleMode();
                    int width = (int) config.d.width();
                    int height = (int) config.d.height();

                    Matrix matrix = new Matrix();
                    // scaleMode: 0 leaves the matrix as identity, 1 stretches, 3 scales to cover, any other mode scales to fit
                    if (0 != scaleMode && viewWidth > 0 && viewHeight > 0 && width > 0 && height > 0) {
                        // The matrix maps view points into content points. Cover example: content
                        // 1000x1000, view 500x250 gives scalew 2 and scaleh 4, so scale is 4 with
                        // x shift (1000 - 500*4)*0.5 = -500. The tap (250,125) then maps to
                        // (500,500), the content centre.
                        float scalew = width * 1.0f / viewWidth;
                        float scaleh = height * 1.0f / viewHeight;
                        if (1 == scaleMode) {
                            matrix.setScale(scalew, scaleh);
                        } else if (3 == scaleMode) {
                            float scale = Math.max(scalew, scaleh);
                            matrix.setScale(scale, scale);
                            if (scalew > scaleh) {
                                matrix.postTranslate(0, (height - viewHeight * scale) * 0.5f);
                            } else {
                                matrix.postTranslate((width - viewWidth * scale) * 0.5f, 0);
                            }
                        } else {
                            // Fit, same sizes: scale is 2 with y shift (1000 - 250*2)*0.5 = 250,
                            // so (250,125) also maps to (500,500).
                            float scale = Math.min(scalew, scaleh);
                            matrix.setScale(scale, scale);
                            if (scalew < scaleh) {
                                matrix.postTranslate(0, (height - viewHeight * scale) * 0.5f);
                            } else {
                                matrix.postTranslate((width - viewWidth * scale) * 0.5f, 0);
                            }
                        }
                    }
                    //convert x,y to inner position
                    float[] pos = new float[]{x, y};
                    matrix.mapPoints(pos);
                    PAGLayer[] layers = config.b.getLayersUnderPoint(pos[0], pos[1]);
                    if (null != layers) {
                        Log.i("TCEffect.Config.PAG", "layersUnderPoint :" + Arrays.toString(layers));
                        // The first returned layer that equals any layer of a source wins, and the
                        // search stops there.
                        search:
                        for (PAGLayer layer : layers) {
                            for (MixSource source : config.a) {
                                for (PAGLayer srcLayer : source.q) {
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
            // The listener runs later on the main thread, while the touch is reported as consumed
            // at once.
            new Handler(Looper.getMainLooper()).post(() -> notifyResourceClick(clicked));
            return true;
        }
        return false;
    }
}
