/*
 * A Thread that, once started, asks the handler's view to update its resources on this new thread
 * instead of the caller's.
 */
package effect.player.bridge;

/**
 * 非主线程中主动触发资源更新。
 */
public final class ResourceUpdateThread extends java.lang.Thread {
    public final AnimViewHandler plugin;

    public ResourceUpdateThread(AnimViewHandler animViewHandler) {
        this.plugin = animViewHandler;
    }

    @Override
    public final void run() {
        // super.run does nothing here because no Runnable was given to the Thread.
        super.run();
        plugin.animView.requestUpdateResource();
    }
}
