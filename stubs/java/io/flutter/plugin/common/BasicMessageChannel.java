/*
 * Stand-in for the Flutter engine's basic message channel (the engine can't be had here): a named
 * channel on a messenger whose messages and replies go through the codec, encoded to bytes on one
 * side and decoded on the other. The task queue is not used (the messenger delivers on the
 * sender's thread).
 */
package io.flutter.plugin.common;

public class BasicMessageChannel {
    public interface MessageHandler {
        void onMessage(Object message, Reply reply);
    }

    public interface Reply {
        void reply(Object reply);
    }

    private final BinaryMessenger messenger;
    private final String name;
    private final StandardMessageCodec codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StandardMessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends the message; reply (may be null) gets the decoded answer, null when none came. */
    public void send(Object message, Reply reply) {
        messenger.send(name, codec.encodeMessage(message),
                reply == null ? null : bytes -> reply.reply(codec.decodeMessage(bytes)));
    }

    /** Sets (null: removes) the handler of this channel's messages. */
    public void setMessageHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (bytes, binaryReply) ->
                handler.onMessage(codec.decodeMessage(bytes), answer -> binaryReply.reply(codec.encodeMessage(answer))));
    }
}
