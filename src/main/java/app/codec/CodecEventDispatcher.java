package app.codec;

import com.tencent.tcmediax.tceffectplayer.decode.d_2;

/**
 * Every hook has an empty body, so calling one with any listener or arguments, null included, does
 * nothing.
 */
public abstract class CodecEventDispatcher {

    public static void onCodecError(d_2 listener, int codecID, String msg) {
    }

    public static void onCodecFlushed(d_2 listener) {
    }

    public static void onCodecFormatChanged(d_2 listener, int width, int height) {
    }

    public static void onCodecReleased(d_2 listener) {
    }

    public static void onCodecSizeChanged(d_2 listener, int newWidth, int newHeight) {
    }

    public static void onCodecStarted(d_2 listener) {
    }

    public static void onCodecStopped(d_2 listener) {
    }
}
