package effect.player.bridge;

import channel.ChannelHolder;
import channel.ChannelSender;
import channel.ReplyHandler;

import messages.ReplyWrapper;
import messages.StandardCodec;

import com.tencent.tcmediax.tceffectplayer.player.o_2;

import java.util.ArrayList;
import java.util.Arrays;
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
     * The int payload comes first and the selector second.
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
        // target must be the type this selector expects. Any other type fails with
        // ClassCastException.
        switch (this.selector) {
            case 0 -> {
                // The error code is widened to Long and sent to onPlayError as a one-element
                // argument list.
                Long code = (long) b;
                ReplyHandler reply = new ReplyHandler(4);
                ChannelHolder connector = ((PlayListenerAdapter) c1).bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.onPlayError"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                c0.f_2 messenger = (c0.f_2) connector.target;
                b0.p_2 messageChannel = new b0.p_2(messenger, name, codec, null);
                List list = Collections.singletonList(code);
                messageChannel.d(new ArrayList<>(list), new ReplyWrapper(reply, name, 2));
            }
            // Selectors 1 to 3 only forward target and arg to the named static method.
            case 1 -> com.tencent.tcmediax.tceffectplayer.i.e_2.c_2.a((com.tencent.tcmediax.tceffectplayer.i.e_2.c_2) c1, b);
            case 2 -> o_2.c_2.a((o_2.c_2) c1, b);
            case 3 -> com.tencent.tcmediax.tceffectplayer.i.p_2.d_2.a((com.tencent.tcmediax.tceffectplayer.i.p_2.d_2) c1, b);
            default -> {
                io.flutter.plugin.platform.f_2 view = ((io.flutter.plugin.platform.e_2) c1).b;
                // TRUE is sent when bit 4 of arg is clear and FALSE when it is set. For example,
                // arg 2 sends TRUE and arg 6 sends FALSE.
                if ((b & 4) == 0) {
                    ((ChannelSender) view.b.target).invoke("SystemChrome.systemUIChange", Arrays.asList(java.lang.Boolean.TRUE), null);
                } else {
                    ((ChannelSender) view.b.target).invoke("SystemChrome.systemUIChange", Arrays.asList(java.lang.Boolean.FALSE), null);
                }
            }
        }
    }
}
