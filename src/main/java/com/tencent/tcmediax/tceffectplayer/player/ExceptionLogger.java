/*
 * Prints the first exception's stack trace, then logs message followed by the second exception
 * under tag.
 */
package com.tencent.tcmediax.tceffectplayer.player;

import com.tencent.tcmediax.utils.Log;

public final class ExceptionLogger {
    public static void logError(Exception reflectError, String message, Exception error, String tag) {
        reflectError.printStackTrace();
        Log.e(tag, message + error);
    }
}
