package com.tencent.tcmediax.tceffectplayer.player;

import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;

/**
 * Player contract that also exposes a state code and the media info.
 */
public interface PlayerHandle extends EffectPlayer {
    int getState();

    ConfigManager getMediaInfo();
}
