package messages;

import com.tencent.tcmediax.utils.Log;

import effect.player.bridge.FetchCallback;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

/**
 * The reply callback of a fetch event: the Dart side's answer [value] goes to
 * FetchCallback.complete; an error reply [code, message, details] or no answer (null: nobody
 * listens) releases the waiting fetch with nothing (releaseAndCountDown). type tells the fetch
 * (0 fetchImage, the value a byte[]; 1 fetchText, the value a TextData).
 */
public class ResultHandler implements BasicMessageChannel.Reply {
    private static final String TAG = "TCEffect.FlutterBridge";
    public final FetchCallback callback;
    public final String name;
    public final int type;

    public ResultHandler(FetchCallback callback, String name, int type) {
        this.callback = callback;
        this.name = name;
        this.type = type;
    }

    @Override
    public void reply(Object reply) {
        if (!(reply instanceof List)) {
            Log.e(TAG, "no answer on channel: " + name);
            callback.releaseAndCountDown();
            return;
        }
        List<?> list = (List<?>) reply;
        if (list.size() > 1) {
            Log.e(TAG, name + " failed: " + list.get(0) + ", " + list.get(1) + ", " + list.get(2));
            callback.releaseAndCountDown();
        } else {
            callback.complete(list.isEmpty() ? null : list.get(0));
        }
    }
}
