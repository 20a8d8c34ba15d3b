/*
 * Stand-in for TELicenseCheck, the client of the effect library's licence server (a library that
 * can't be had here): no server can be reached, so it contacts no address and always refuses. It
 * answers at once, on the caller's thread, with -3 (TCLicenceErrorCode.LicenseCheckDownloadError:
 * the licence could not be downloaded).
 */
package com.tencent.xmagic.telicense;

import android.content.Context;

public class TELicenseCheck {

    /** The licence could not be downloaded (TCLicenceErrorCode.LicenseCheckDownloadError). */
    private static final int DOWNLOAD_ERROR = -3;

    private static final TELicenseCheck INSTANCE = new TELicenseCheck();

    public interface TELicenseCheckListener {
        /** status is 0 when the licence is valid, a negative failure code otherwise. */
        void onLicenseCheckFinish(int status, String message);
    }

    public static TELicenseCheck getInstance() {
        return INSTANCE;
    }

    public void setTELicense(Context context, String url, String key, TELicenseCheckListener listener) {
        if (listener != null) {
            listener.onLicenseCheckFinish(DOWNLOAD_ERROR,
                    "licence download failed: no licence server can be reached here");
        }
    }
}
