package messages;

// SKELETON: to be written by the Flutter task.
public class StandardCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();
}
