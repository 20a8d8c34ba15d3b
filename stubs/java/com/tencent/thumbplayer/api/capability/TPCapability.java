package com.tencent.thumbplayer.api.capability;

import android.media.MediaDrm;

import com.tencent.thumbplayer.api.TPCommonEnum;

import java.util.UUID;

/**
 * Stand-in for the video-player library's TPCapability (a library that can't be had here): the DRM
 * types whose crypto scheme {@link MediaDrm} supports on this device.
 */
public final class TPCapability {
    /** The DRM types, and the scheme UUID of each (DASH-IF system ids). */
    private static final int[] DRM_TYPES = {
            TPCommonEnum.TP_DRM_TYPE.TP_DRM_TYPE_WIDEVINE, TPCommonEnum.TP_DRM_TYPE.TP_DRM_TYPE_CLEARKEY};
    private static final UUID[] DRM_SCHEMES = {
            UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"),
            UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e")};

    private TPCapability() {
    }

    /** The supported DRM types, in the order above; empty when none is supported. */
    public static int[] getDRMCapabilities() {
        int[] supported = new int[DRM_TYPES.length];
        int count = 0;
        for (int i = 0; i < DRM_TYPES.length; i++) {
            if (MediaDrm.isCryptoSchemeSupported(DRM_SCHEMES[i])) {
                supported[count++] = DRM_TYPES[i];
            }
        }
        int[] result = new int[count];
        System.arraycopy(supported, 0, result, 0, count);
        return result;
    }
}
