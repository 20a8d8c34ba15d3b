package com.tencent.thumbplayer.utils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the video-player library's ObserverHub (a library that can't be had here): the
 * process-wide list of observers. Only registering is here; nothing in this project notifies them.
 */
public final class ObserverHub {
    private static final ObserverHub INSTANCE = new ObserverHub();

    /** Held weakly, so a registered object that is no longer used can still be collected. */
    private final Set<Observer> observers = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Observer, Boolean>()));

    private ObserverHub() {
    }

    public static ObserverHub getInstance() {
        return INSTANCE;
    }

    public void register(Observer observer) {
        observers.add(observer);
    }

    public interface Observer {
        void release();
    }
}
