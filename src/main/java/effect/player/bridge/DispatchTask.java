/*
 * A Runnable that, for selector 0, sends a play error code from PlayListenerAdapter to Dart on the
 * onPlayError channel, and does nothing for any other selector.
 */
package effect.player.bridge;

import channel.ChannelHolder;
import channel.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import messages.ReplyWrapper;
import messages.StandardCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按 selector 分发到对应处理器的 Runnable，arg 为传给处理器的整型参数。
 */
public final class DispatchTask implements java.lang.Runnable {
    public final int selector;
    public final java.lang.Object target;
    public final int arg;

    /**
     * The parameter order differs from the field order: arg comes first, then the selector, then
     * the target.
     */
    public DispatchTask(int arg, int type, java.lang.Object target) {
        this.selector = type;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        java.lang.Object c1 = this.target;
        int b = this.arg;
        switch (this.selector) {
            case 0 -> {
                // The int is boxed as a Long and sent as the only list element, so error code -1
                // goes out as [-1L] on a channel ending in onPlayError.3 for view 3.
                Long code = (long) b;
                ReplyHandler reply = new ReplyHandler(4);
                ChannelHolder connector = ((PlayListenerAdapter) c1).bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.onPlayError"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                BinaryMessenger messenger = (BinaryMessenger) connector.target;
                BasicMessageChannel messageChannel = new BasicMessageChannel(messenger, name, codec, null);
                List list = Collections.singletonList(code);
                messageChannel.send(new ArrayList<>(list), new ReplyWrapper(reply, name, 2));
            }
        }
    }
}
