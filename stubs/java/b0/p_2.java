/*
 * Stand-in for the Flutter engine's basic message channel (b0.p_2; the engine can't be had here):
 * a named channel on a messenger (c0.f_2) whose messages and replies go through the codec, encoded
 * to bytes on one side and decoded on the other. e(handler) sets the handler of the channel's
 * incoming messages, d(message, reply) sends one. The task queue is not used (the messenger
 * delivers on the sender's thread).
 */
package b0;

import io.flutter.plugin.common.StandardMessageCodec;

public class p_2 {
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }

    private final c0.f_2 messenger;
    private final String name;
    private final StandardMessageCodec codec;

    public p_2(c0.f_2 messenger, String name, StandardMessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends the message; reply (may be null) gets the decoded answer, null when none came. */
    public void d(Object message, Reply reply) {
        messenger.send(name, codec.encodeMessage(message),
                reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }

    /** Sets (null: removes) the handler of this channel's messages. */
    public void e(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (bytes, binaryReply) ->
                handler.onMessage(codec.decodeMessage(bytes), answer -> binaryReply.reply(codec.encodeMessage(answer))));
    }
}
