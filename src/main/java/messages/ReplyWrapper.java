package messages;

import channel.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

/**
 * The reply callback of an event send that has no result: the Dart side answers [] (or [null]) on
 * success, [code, message, details] on error, and nothing (null) when no handler listens on the
 * channel. type tells the event, as the senders number it (0 onPlayStart, 1 onPlayEvent,
 * 2 onPlayError, 3 onPlayEnd, 4 onResClick).
 */
public class ReplyWrapper implements BasicMessageChannel.Reply {
    public final ReplyHandler handler;
    public final String name;
    public final int type;

    public ReplyWrapper(ReplyHandler handler, String name, int type) {
        this.handler = handler;
        this.name = name;
        this.type = type;
    }

    @Override
    public void reply(Object reply) {
        if (!(reply instanceof List)) {
            handler.error("channel-error", "Unable to establish connection on channel: " + name, "");
            return;
        }
        List<?> list = (List<?>) reply;
        if (list.size() > 1) {
            handler.error((String) list.get(0), (String) list.get(1), list.get(2));
        } else {
            handler.success();
        }
    }
}
