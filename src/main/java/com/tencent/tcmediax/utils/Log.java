/*
 * Writes each message to both the Android log and the native tcmediax logger, behind one shared
 * enabled flag. Loading the class loads the library and turns logging on. init then gives native
 * logging a directory and sets the flag, while deinit only forwards to the native side and leaves
 * the flag unchanged.
 */
package com.tencent.tcmediax.utils;

import android.content.Context;

import java.io.File;

public class Log {
    public static boolean enabled;
    public static String getStackTraceString (Throwable tr){
        return android.util.Log.getStackTraceString(tr);
    }

    static {
        System.loadLibrary("tcmediax");
        enabled = true;
    }
    private static native void _setLogPath(String logPath);
    private static native void _initModule(boolean isShowLog);
    private static native void _deinitModule();

    public static void init(Context context, boolean isShowLog) {
        // If external storage gives no directory, nothing is set: the native module is not
        // initialized and enabled keeps its current value.
        File logPath = context.getExternalFilesDir("TCMediaXLog");
        if (logPath != null) {
            _setLogPath(logPath.getAbsolutePath());
            _initModule(isShowLog);
            enabled = isShowLog;
        }
    }

    public static void deinit() {
        _deinitModule();
    }

    private static native void _logNative(String level, String message);

    /**
     * Each level method returns at once when disabled, so neither log gets the message. The native
     * copy has the level letter put before the tag, so tag Net becomes D/Net.
     */
    public static void d(String tag, String message) {
        if (!enabled) return;
        android.util.Log.d(tag,message);
        _logNative("D/" + tag, message);
    }

    public static void e(String tag, String message) {
        if (!enabled) return;
        android.util.Log.e(tag,message);
        _logNative("E/" + tag, message);
    }

    public static void i(String tag, String message) {
        if (!enabled) return;
        android.util.Log.i(tag,message);
        _logNative("I/" + tag, message);
    }

    public static void w(String tag, String message) {
        if (!enabled) return;
        android.util.Log.w(tag,message);
        _logNative("W/" + tag, message);
    }
}
