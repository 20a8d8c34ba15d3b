package com.tencent.tcmediax.tceffectplayer.k;

import android.graphics.RectF;

import com.tencent.libtcpag.PAGFile;
import com.tencent.libtcpag.PAGView;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.j.MixSource;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be written by the TCMP4 task.
public class MixConfig extends EffectConfig {
    public final List<MixSource> sources = new ArrayList<>();
    public PAGFile pagFile;
    public PAGView pagView;
    public RectF bounds;

    public TCEffectAnimInfo.MixInfo getMixInfo() {
        return null;
    }
}
