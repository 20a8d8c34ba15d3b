package app.fenvifen;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectFenviFenListener;
import com.tencent.xmagic.XmagicApi;

/**
 * Keeps the listener it was given, for use as XmagicApi's light-game listener.
 */
public final class FenviFenListenerAdapter implements XmagicApi.XmagicFenviFenListener {

    public final ITCEffectFenviFenListener listener;

    public FenviFenListenerAdapter(ITCEffectFenviFenListener listener) {
        this.listener = listener;
    }

}
