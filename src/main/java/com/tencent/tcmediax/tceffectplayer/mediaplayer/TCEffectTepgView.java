package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import android.content.Context;
import android.widget.FrameLayout;

// SKELETON: to be written by the TCMP4 task.
public class TCEffectTepgView extends FrameLayout {
    public TCEffectTepgView(Context context) {
        super(context);
    }
}
