package messages;

import channel.ReplyHandler;

// SKELETON: to be written by the Flutter task.
public class ReplyWrapper {
    public ReplyWrapper(ReplyHandler handler, String name, int type) {
    }
}
