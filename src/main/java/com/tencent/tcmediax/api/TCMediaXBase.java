/*
 * Singleton entry point that loads the native library on class initialization and records the
 * application context. It also passes the app name, the data directory and the licence details to
 * native code, then hands the licence to a separate checker whose result reaches the caller's
 * callback through an adapter. Both setLicense and setLogEnable repeat the same native setup, so
 * either may run first.
 */
package com.tencent.tcmediax.api;

import app.player.helpers.MultiCallbackAdapter;

import android.content.Context;

import com.tencent.tcmediax.config.BuildConfig;
import com.tencent.tcmediax.impl.TCMediaXBase.Jni_MediaX;
import com.tencent.tcmediax.utils.Log;
import com.tencent.xmagic.telicense.TELicenseCheck;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCMediaXBase {
    static {
        String loadLibraryName = "tcmediax";
        // On Android the name "tcmediax" resolves to libtcmediax.so.
        System.loadLibrary(loadLibraryName);
    }

    private TCMediaXBase() {
    }

    /**
     * A null callback is skipped, so callers may pass null to ignore the result.
     */
    public static void notifyResult(ILicenseCallback callback, int result, String errorMsg) {
        if (callback != null) {
            callback.onResult(result, errorMsg);
        }
    }
    
    /**
     * The JVM creates the instance once, when InstanceHolder is first initialized.
     */
    public static class InstanceHolder {
        public static final TCMediaXBase instance = new TCMediaXBase();

        public static TCMediaXBase getInstance() {
            return instance;
        }
    }
    
    public static TCMediaXBase getInstance() {
        return TCMediaXBase.InstanceHolder.getInstance();
    }

    public Context getAppContext() {
        // Null until setLicense or setLogEnable has run with a non-null context.
        return appContext;
    }

    // SDK版本号
    public String getSdkVersion() { return BuildConfig.VERSION_NAME; }

    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Context appContext;
    
    public void setLicense(Context context, final String licenseUrl, final String licenseKey,
                           final ILicenseCallback callback) {
        // A null context returns without notifying the callback.
        if (context == null) {
            return;
        }
        Log.d("MediaXBase", "SdkVersion:" + getSdkVersion());
        appContext = context.getApplicationContext();

        // 初始化数据
        Jni_MediaX._setAppName(appContext.getPackageName());
        // For example, a files directory of /data/app/files gives /data/app/files/TCMediaX.
        String dataDir = appContext.getFilesDir().getAbsolutePath() + "/TCMediaX";
        Jni_MediaX._setDataDir(dataDir);
        // Native code gets no callback here, so the result is reported only through TELicenseCheck
        // below.
        Jni_MediaX._setLicense(licenseUrl, licenseKey, null);
        
        TELicenseCheck.getInstance().setTELicense(appContext, licenseUrl, licenseKey, new MultiCallbackAdapter(callback));
    }

    public void setLogEnable(Context context, boolean isLogEnale) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        // 初始化数据
        Jni_MediaX._setAppName(appContext.getPackageName());
        String dataDir = appContext.getFilesDir().getAbsolutePath() + "/TCMediaX";
        Jni_MediaX._setDataDir(dataDir);
        Log.init(context, isLogEnale);
    }
}
