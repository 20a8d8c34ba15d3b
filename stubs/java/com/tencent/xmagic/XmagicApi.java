/*
 * Stand-in for XmagicApi, the effect library's entry point (a library that can't be had here): it
 * draws no effect. It records, in order, every effect (setEffect) and light-game parameter (xxtfg)
 * it is asked to apply, so that an app or a test can see them (getEffects, getGameParams), and the
 * host makes the library report a light-game event to its listener with raiseFenviFenEvent.
 */
package com.tencent.xmagic;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmagicApi {

    /** Light-game events of the library. */
    public interface XmagicFenviFenListener {
        void onEvent(int eventId, String msg);
    }

    /** One request to apply an effect or a game parameter, as the library was given it. */
    public static final class Request {
        public final String effectName;
        public final int effectValue;
        public final String resourcePath;
        /** A copy of the extra info at the time of the call, or null. */
        public final Map<String, String> extraInfo;

        Request(String effectName, int effectValue, String resourcePath, Map<String, String> extraInfo) {
            this.effectName = effectName;
            this.effectValue = effectValue;
            this.resourcePath = resourcePath;
            this.extraInfo = extraInfo == null ? null : Collections.unmodifiableMap(new HashMap<>(extraInfo));
        }
    }

    private final List<Request> effects = new CopyOnWriteArrayList<>();
    private final List<Request> gameParams = new CopyOnWriteArrayList<>();
    private volatile XmagicFenviFenListener fenviFenListener;

    public boolean setEffect(String effectName, int effectValue, String resourcePath, Map<String, String> extraInfo) {
        effects.add(new Request(effectName, effectValue, resourcePath, extraInfo));
        return true;
    }

    /** Applies a light-game parameter; an empty one (no resource) ends the game. */
    private boolean xxtfg(String resourcePath, Map<String, String> extraInfo) {
        gameParams.add(new Request(null, 0, resourcePath, extraInfo));
        return true;
    }

    /** Null clears the listener. */
    public void setFenviFenListener(XmagicFenviFenListener listener) {
        fenviFenListener = listener;
    }

    /** The effects applied so far, oldest first. */
    public List<Request> getEffects() {
        return Collections.unmodifiableList(effects);
    }

    /** The light-game parameters applied so far, oldest first (effectName null, effectValue 0). */
    public List<Request> getGameParams() {
        return Collections.unmodifiableList(gameParams);
    }

    /** Reports a light-game event to the listener, if one is set; returns whether one was. */
    public boolean raiseFenviFenEvent(int eventId, String msg) {
        XmagicFenviFenListener listener = fenviFenListener;
        if (listener == null) {
            return false;
        }
        listener.onEvent(eventId, msg);
        return true;
    }
}
