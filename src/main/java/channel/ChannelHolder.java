package channel;

/**
 * What a view's listeners need to send its events: target is the BinaryMessenger and suffix the
 * ending of the view's channel names ("." plus the view id, e.g. ".1"), which the senders append to
 * the event's channel name.
 */
public class ChannelHolder {
    public final Object target;
    public final Object suffix;

    public ChannelHolder(Object target, Object suffix) {
        this.target = target;
        this.suffix = suffix;
    }
}
