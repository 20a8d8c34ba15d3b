/*
 * Runs one action picked by selector, casting target and argument to suit that case. Selector 0
 * forwards a resource click from ResourceClickAdapter to Dart as one ResourceData on the
 * onResClick channel. Selectors 5 and 7 hand off to static methods of the native player and
 * decoder classes, and any other selector does nothing.
 */
package effect.player.bridge;

import channel.ChannelHolder;
import channel.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import messages.ReplyWrapper;
import messages.ResourceData;
import messages.StandardCodec;

import com.tencent.tcmediax.tceffectplayer.decode.HardwareVideoDecoder;
import com.tencent.tcmediax.tceffectplayer.mediaplayer.AdvMPPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通过 int selector 分发到具体动作的 Runnable。
 */
public final class MainThreadTask implements java.lang.Runnable {
    public final int selector;
    public final java.lang.Object target;
    public final java.lang.Object argument;

    /**
     * The parameter order is selector, target, argument, unlike DispatchTask, which takes its int
     * first.
     */
    public MainThreadTask(int selector, java.lang.Object target, java.lang.Object argument) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0 -> {
                ReplyHandler reply = new ReplyHandler(6);
                ChannelHolder connector = ((ResourceClickAdapter) this.target).bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.onResClick"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                BinaryMessenger messenger = (BinaryMessenger) connector.target;
                BasicMessageChannel messageChannel = new BasicMessageChannel(messenger, name, codec, null);
                // argument must hold the ResourceData already converted by ResourceClickAdapter,
                // and the channel name uses the view's suffix from the ChannelHolder.
                List list = Collections.singletonList((ResourceData) this.argument);
                messageChannel.send(new ArrayList<>(list), new ReplyWrapper(reply, name, 4));
            }
            // Selectors 5 and 7 only forward target and argument to the named static method.
            case 5 -> AdvMPPlayer.dispatchError((AdvMPPlayer) this.target, (java.lang.String) this.argument);
            case 7 -> HardwareVideoDecoder.handleStartDecode((HardwareVideoDecoder) this.target, (java.lang.String) this.argument);
        }

    }
}
