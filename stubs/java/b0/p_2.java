package b0;

// SKELETON: Flutter message channel stand-in, to be written by the Flutter task.
public class p_2 {
    public p_2(c0.f_2 messenger, String name, Object codec, Object taskQueue) {
    }

    public void d(Object message, Object reply) {
    }

    public void e(Object handler) {
    }
}
