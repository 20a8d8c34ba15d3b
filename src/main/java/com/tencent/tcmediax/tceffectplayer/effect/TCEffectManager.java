package com.tencent.tcmediax.tceffectplayer.effect;

import com.tencent.tcmediax.utils.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the effect-library objects (XmagicApi instances) that the app hands over, for
 * EffectSender and XmagicReflectHelper. They are kept as Object so that this class loads
 * without the effect library.
 */
public class TCEffectManager {
    private static final String TAG = "TCEffectManager";

    private static final TCEffectManager instance = new TCEffectManager();

    private final CopyOnWriteArrayList<Object> xmagicObjectList = new CopyOnWriteArrayList<>();

    private TCEffectManager() {
    }

    public static TCEffectManager getInstance() {
        return instance;
    }

    public CopyOnWriteArrayList<Object> getXmagicObjectList() {
        return xmagicObjectList;
    }

    /** Adds an XmagicApi once; adding it again changes nothing. */
    public void addXmagicObject(Object xmagicApi) {
        Log.d(TAG, "addXmagicObject: " + xmagicApi);
        xmagicObjectList.addIfAbsent(xmagicApi);
    }

    public void removeXmagicObject(Object xmagicApi) {
        Log.d(TAG, "removeXmagicObject: " + xmagicApi);
        xmagicObjectList.remove(xmagicApi);
    }
}
