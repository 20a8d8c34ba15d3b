package app.player.helpers;

import com.tencent.tcmediax.tceffectplayer.player.PlayerHandle;
import com.tencent.tcmediax.tceffectplayer.k.ConfigManager;

/**
 * The default bodies of PlayerHandle's methods, for a player that lacks them.
 */
public abstract class PlayerQueryHelper {

    /**
     * Returns null for every player, null included.
     */
    public static ConfigManager getMediaInfo(PlayerHandle player) {
        return null;
    }

    /**
     * Returns 0 for every player.
     */
    public static int getTextureId(PlayerHandle player) {
        return 0;
    }
}
