package com.tencent.tcmediax.tceffectplayer.player;

import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;

import app.player.helpers.PlayerQueryHelper;

/**
 * Player contract that also exposes the renderer's texture id and the media info.
 */
public interface PlayerHandle extends EffectPlayer {
    default int getTextureId() {
        return PlayerQueryHelper.getTextureId(this);
    }

    default ConfigManager getMediaInfo() {
        return PlayerQueryHelper.getMediaInfo(this);
    }
}
