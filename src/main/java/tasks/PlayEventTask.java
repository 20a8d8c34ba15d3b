package tasks;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.BitmapDescriber;

import channel.ChannelHolder;
import channel.ReplyHandler;

import effect.player.bridge.PlayListenerAdapter;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import messages.ReplyWrapper;
import messages.StandardCodec;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a player event to the Dart side: onPlayEvent with [event code, the bundle's keys -> values]
 * (an empty map for a null bundle). Numbers, strings and booleans go as they are; the
 * TCEffectAnimInfo of event 200004 goes as its JSON (AnimInfoUtils.toJson), any other value as its
 * string. replyType is ReplyWrapper's number of the event (1, onPlayEvent).
 */
public final class PlayEventTask implements Runnable {
    public final PlayListenerAdapter adapter;
    public final int event;
    public final Bundle bundle;
    public final int replyType;

    public PlayEventTask(PlayListenerAdapter adapter, int event, Bundle bundle, int replyType) {
        this.adapter = adapter;
        this.event = event;
        this.bundle = bundle;
        this.replyType = replyType;
    }

    @Override
    public void run() {
        Map<String, Object> params = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                boolean plain = value == null || value instanceof Number || value instanceof String || value instanceof Boolean;
                params.put(key, plain ? value : value instanceof TCEffectAnimInfo
                        ? BitmapDescriber.AnimInfoUtils.toJson((TCEffectAnimInfo) value) : String.valueOf(value));
            }
        }
        ChannelHolder connector = adapter.bridge;
        String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.onPlayEvent"
                + (String) connector.suffix;
        new BasicMessageChannel((BinaryMessenger) connector.target, name, StandardCodec.INSTANCE, null).send(Arrays.asList((long) event, params), new ReplyWrapper(new ReplyHandler(5), name, replyType));
    }
}
