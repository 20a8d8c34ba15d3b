/*
 * Declares native setters for the data directory, app name and licence, and reads a whole asset
 * file as a string through the context that TCMediaXBase holds.
 */
package com.tencent.tcmediax.impl.TCMediaXBase;

import com.tencent.tcmediax.api.ILicenseCallback;
import com.tencent.tcmediax.api.TCMediaXBase;
import com.tencent.tcmediax.utils.Log;

import java.io.IOException;
import java.io.InputStream;

public class Jni_MediaX {
    private static final String TAG = "Jni_MediaX";

    public static native void _setDataDir(String projectPathData);
    public static native void _setAppName(String appName);
    public static native void _setLicense(final String licenseUrl, final String licenceKey, ILicenseCallback callback);

    public static String getPackageFile(String filename){
        InputStream inputStream = null;
        try {
            // getAppContext() must already be set; a NullPointerException here is not caught by
            // the IOException handler.
            inputStream = TCMediaXBase.getInstance().getAppContext().getAssets().open(filename);
            // available() is taken as the file size, so an empty asset makes read return 0 and
            // leads to the empty-string result.
            int len = inputStream.available();
            byte buffer[] = new byte[len];
            int readedLen = inputStream.read(buffer);
            if (readedLen > 0) {
                inputStream.close();
                inputStream = null;
                // Bytes are decoded with the platform default charset.
                return new String(buffer);
            }
        } catch (IOException e) {
            Log.w(TAG, "read asset file failed." + e);
        }finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

        }
        // Both an empty asset and an IOException end here, so callers cannot tell them apart.
        return "";
    }
}
