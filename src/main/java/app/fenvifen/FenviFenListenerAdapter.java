package app.fenvifen;

import com.tencent.tcmediax.tceffectplayer.api.ITCEffectFenviFenListener;
import com.tencent.tcmediax.tceffectplayer.xmagic.XmagicReflectHelper;
import com.tencent.xmagic.XmagicApi;

/**
 * Keeps the listener it was given, for use as XmagicApi's light-game listener, and passes each
 * event on to it.
 */
public final class FenviFenListenerAdapter implements XmagicApi.XmagicFenviFenListener {

    public final ITCEffectFenviFenListener listener;

    public FenviFenListenerAdapter(ITCEffectFenviFenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(int eventId, String msg) {
        XmagicReflectHelper.notifyEvent(listener, eventId, msg);
    }
}
