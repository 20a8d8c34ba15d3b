package com.tencent.tcmediax.tceffectplayer.k;

import android.graphics.RectF;

import com.tencent.libtcpag.PAGFile;
import com.tencent.libtcpag.PAGLayer;
import com.tencent.libtcpag.PAGView;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.j.MixSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The config of a TCMP4 play: its composition file, the view that plays it (set when play
 * starts), the file's bounds, and one mix source per editable image ("img", layer type 5) and
 * text ("txt", layer type 3), images first, ids counted per type from 0, as
 * TCEffectPlayer.preloadTCAnimInfo reads them.
 */
public class MixConfig extends EffectConfig {
    public final List<MixSource> sources = new ArrayList<>();
    public PAGFile pagFile;
    public PAGView pagView;
    public RectF bounds;
    private final TCEffectAnimInfo.MixInfo mixInfo;

    public MixConfig(PAGFile pagFile) {
        this.pagFile = pagFile;
        this.bounds = pagFile.getBounds();
        List<TCEffectAnimInfo.MixInfo.MixItem> images = addSources(pagFile.numImages(), "img", PAGLayer.LayerTypeImage);
        List<TCEffectAnimInfo.MixInfo.MixItem> texts = addSources(pagFile.numTexts(), "txt", PAGLayer.LayerTypeText);
        mixInfo = texts == null && images == null ? null : new TCEffectAnimInfo.MixInfo(texts, images);
    }

    /** Adds the sources of one type and returns their mix items; null when there are none. */
    private List<TCEffectAnimInfo.MixInfo.MixItem> addSources(int count, String type, int layerType) {
        List<TCEffectAnimInfo.MixInfo.MixItem> items = count > 0 ? new ArrayList<>() : null;
        for (int i = 0; i < count; i++) {
            MixSource source = MixSource.createTpegSource(String.valueOf(i), type);
            source.layers = pagFile.getLayersByEditableIndex(i, layerType);
            sources.add(source);
            // A text item carries the file's own text, an image item "".
            items.add(new TCEffectAnimInfo.MixInfo.MixItem(source.srcId, source.srcTag,
                    "txt".equals(type) ? pagFile.getTextData(i).text : ""));
        }
        return items;
    }

    /**
     * The file's text and image items, as preloadTCAnimInfo reports them; null when it has
     * neither. Kept from load, so it stays the same after the sources are released.
     */
    public TCEffectAnimInfo.MixInfo getMixInfo() {
        return mixInfo;
    }
}
