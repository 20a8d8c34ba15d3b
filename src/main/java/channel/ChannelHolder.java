package channel;

// SKELETON: to be written by the Flutter task.
public class ChannelHolder {
    public final Object target;
    public final Object suffix;

    public ChannelHolder(Object target, Object suffix) {
        this.target = target;
        this.suffix = suffix;
    }
}
