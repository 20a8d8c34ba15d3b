package com.tencent.thumbplayer.core.common;

import android.os.Build;

/**
 * Stand-in for the video-player library's TPSystemInfo (a library that can't be had here): the OS
 * version and device name, read from {@link Build}.
 */
public final class TPSystemInfo {
    private TPSystemInfo() {
    }

    /** The user-visible Android version, e.g. "15". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The device's model name. */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}
