package messages;

// SKELETON: to be written by the Flutter task.
public class ResourceData {
}
