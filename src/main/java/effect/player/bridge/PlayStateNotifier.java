/*
 * Sends onPlayEnd for state 0 and onPlayStart for any other state, each with a null message
 * because these events carry no arguments. The channel name is the event name plus the suffix of
 * the PlayListenerAdapter's ChannelHolder. The reply goes to a ReplyWrapper around a new
 * ReplyHandler.
 */
package effect.player.bridge;

import channel.ChannelHolder;
import channel.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

import messages.ReplyWrapper;
import messages.StandardCodec;

/**
 * 播放开始 / 结束事件转发器：按 state 通过 FTCEffectAnimViewFlutterEvent 通道通知 Dart 端。
 */
public final class PlayStateNotifier implements java.lang.Runnable {
    /**
     * Only 0 is told apart; PlayListenerAdapter passes 1 for a start.
     */
    public final int state;
    public final PlayListenerAdapter handler;

    public PlayStateNotifier(PlayListenerAdapter handler, int state) {
        this.state = state;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (this.state) {
            case 0 -> {
                ReplyHandler reply = new ReplyHandler(3);
                ChannelHolder connector = this.handler.bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.onPlayEnd"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                BinaryMessenger messenger = (BinaryMessenger) connector.target;
                // send is not awaited, and any answer from Dart is handled later by the
                // ReplyWrapper.
                new BasicMessageChannel(messenger, name, codec, null).send(null, new ReplyWrapper(reply, name, 3));
            }
            default -> {
                ReplyHandler reply = new ReplyHandler(2);
                ChannelHolder connector = this.handler.bridge;
                String name = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.onPlayStart"
                        + (String) connector.suffix;
                StandardCodec codec = StandardCodec.INSTANCE;
                BinaryMessenger messenger = (BinaryMessenger) connector.target;
                new BasicMessageChannel(messenger, name, codec, null).send(null, new ReplyWrapper(reply, name, 0));
            }
        }
    }
}
