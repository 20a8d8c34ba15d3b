package app.player.helpers;

import com.tencent.tcmediax.tceffectplayer.player.a_2;
import com.tencent.tcmediax.tceffectplayer.k.c_2;

public abstract class PlayerQueryHelper {

    /**
     * Returns null for every player, null included.
     */
    public static c_2 getCurrentTrack(a_2 player) {
        return null;
    }

    /**
     * Returns 0 for every player.
     */
    public static int getCurrentIndex(a_2 player) {
        return 0;
    }
}
