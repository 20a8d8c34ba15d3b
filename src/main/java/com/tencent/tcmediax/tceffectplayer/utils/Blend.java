package com.tencent.tcmediax.tceffectplayer.utils;

public class Blend {
    static {
        // The native side lives in the player library; the renderers ask here before any player
        // class may have loaded it.
        System.loadLibrary("TCEffectPlayer");
    }

    private static native int _enableBlendSrcAlpha();

    public static boolean isBlendSrcAlphaEnabled()
    {
        int rt = _enableBlendSrcAlpha();
        // Only a native result of exactly 1 counts as enabled.
        if (rt == 1)
        {
            return true;
        }
        return false;
    }
}
