package com.tencent.tcmediax.tceffectplayer.api.mix;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectText;

public interface IFetchResourceTxtResult {
    void fetch(String text);

    /** A text with its style; fields left at their defaults keep the animation's own. */
    void loadTextForPlayer(TCEffectText text);
}
