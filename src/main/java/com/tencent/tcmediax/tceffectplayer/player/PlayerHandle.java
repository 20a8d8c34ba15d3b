package com.tencent.tcmediax.tceffectplayer.player;

import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;

import app.player.helpers.PlayerQueryHelper;

/**
 * Player contract that also exposes a state code and the media info.
 */
public interface PlayerHandle extends EffectPlayer {
    default int getState() {
        return PlayerQueryHelper.getState(this);
    }

    default ConfigManager getMediaInfo() {
        return PlayerQueryHelper.getMediaInfo(this);
    }
}
