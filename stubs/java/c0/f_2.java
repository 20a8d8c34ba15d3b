package c0;

// SKELETON: Flutter messenger stand-in, to be written by the Flutter task.
public interface f_2 {
}
