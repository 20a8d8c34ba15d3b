package com.tencent.tcmediax.tceffectplayer.api;

/** Light-game events from the effect library. */
public interface ITCEffectFenviFenListener {
    void onEvent(int eventID, String msg);
}
