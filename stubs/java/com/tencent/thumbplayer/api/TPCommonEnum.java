package com.tencent.thumbplayer.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the video-player library's TPCommonEnum (a library that can't be had here): the DRM
 * types that the device report maps to capability flags.
 */
public final class TPCommonEnum {
    private TPCommonEnum() {
    }

    /** Marks an int that holds one of these DRM types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TP_DRM_TYPE {
        int TP_DRM_TYPE_UNKNOWN = -1;
        int TP_DRM_TYPE_WIDEVINE = 0;
        int TP_DRM_TYPE_CLEARKEY = 2;
    }
}
