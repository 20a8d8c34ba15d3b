package channel;

// SKELETON: to be written by the Flutter task.
public class ReplyHandler {
    public ReplyHandler(int type) {
    }
}
