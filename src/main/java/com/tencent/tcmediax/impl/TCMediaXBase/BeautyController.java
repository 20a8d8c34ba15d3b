/*
 * Wraps a native check of whether a licence key authorizes the beauty feature.
 */
package com.tencent.tcmediax.impl.TCMediaXBase;

public class BeautyController {
    public static boolean isAuthorized(String licenseKey) {
        return isBeautyAuthorized(licenseKey);
    }

    private static native boolean isBeautyAuthorized(String licenseKey);
}
