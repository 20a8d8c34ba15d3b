package util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Posts the task to the main thread, even when called on it. */
    public static void runOnMainThread(Runnable task) {
        MAIN.post(task);
    }
}
