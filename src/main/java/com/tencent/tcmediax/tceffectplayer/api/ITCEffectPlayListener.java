package com.tencent.tcmediax.tceffectplayer.api;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.player.EffectPlayer;

public interface ITCEffectPlayListener {
    /** A negative event is an error code; param may be null. */
    void onPlayEvent(EffectPlayer player, int event, Bundle param);
}
