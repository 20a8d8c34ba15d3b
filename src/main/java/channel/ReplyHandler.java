package channel;

import com.tencent.tcmediax.utils.Log;

/**
 * What the plugin does with the Dart side's reply to an event that has no result: nothing on
 * success; an error is logged. type tells the event (2 onPlayStart, 3 onPlayEnd, 4 onPlayError,
 * 5 onPlayEvent, 6 onResClick).
 */
public class ReplyHandler {
    private static final String TAG = "TCEffect.FlutterBridge";
    public final int type;

    public ReplyHandler(int type) {
        this.type = type;
    }

    public void success() {
    }

    public void error(String code, String message, Object details) {
        Log.e(TAG, "event " + type + " reply error: " + code + ", " + message + ", " + details);
    }
}
