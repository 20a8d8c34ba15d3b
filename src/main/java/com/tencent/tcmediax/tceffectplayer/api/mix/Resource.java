package com.tencent.tcmediax.tceffectplayer.api.mix;

import android.graphics.Bitmap;

import com.tencent.tcmediax.tceffectplayer.j.MixSource;

/** What the app sees of one mix source of the animation. */
public class Resource {
    public final String id;
    /** "img" or "txt". */
    public final String type;
    public final String tag;
    public final String loadType;
    public final String fitType;
    public Bitmap bitmap;

    public Resource(MixSource source) {
        this.id = source.srcId;
        this.type = source.srcType;
        this.tag = source.srcTag;
        this.loadType = source.loadType;
        this.fitType = source.fitType;
        this.bitmap = source.bitmap;
    }
}
