package com.tencent.tcmediax.tceffectplayer.utils;

/**
 * Reading {@link #state} loads the native library that answers the licence checks
 * (BeautyController), so a check never runs before it is loaded.
 */
public class Auth {
    public static int state = load();

    private static int load() {
        System.loadLibrary("tcmediax");
        return 1;
    }
}
