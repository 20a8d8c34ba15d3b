package com.tencent.tcmediax.tceffectplayer.mediaplayer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.libtcpag.PAGView;

/**
 * The view inside TCEffectAnimView that shows a TCMP4: it holds the composition view (PAGView),
 * made on first use and filling this view. TCEffectAnimView adds it hidden; the TCMP4 player makes
 * it visible for play, and the anim view's hide makes it invisible again.
 */
public class TCEffectTepgView extends FrameLayout {
    private PAGView pagView;

    public TCEffectTepgView(Context context) {
        super(context);
    }

    public PAGView getPagView() {
        if (pagView == null) {
            pagView = new PAGView(getContext());
            addView(pagView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return pagView;
    }
}
