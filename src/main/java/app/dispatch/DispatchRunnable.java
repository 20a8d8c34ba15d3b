package app.dispatch;

import com.tencent.tcmediax.tceffectplayer.decode.HardwareVideoDecoder;
import com.tencent.tcmediax.tceffectplayer.l.PluginManager;
import com.tencent.tcmediax.tceffectplayer.render.AbsRender;

/**
 * Single-Object runnable whose {@link #run()} switches on its integer
 * {@code type} to decide what the held {@code target} is and which call to make on it.
 */
public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void run() {
        switch (type) {
            // Each case casts target to the class it expects, so a type and target that don't
            // match throw ClassCastException when run.
            case 1: ((PluginManager) target).reloadResources(); break;
            case 2: ((AbsRender) target).notifyRenderCreate(); break;
            case 7: HardwareVideoDecoder.handleShutdown((HardwareVideoDecoder) target); break;
        }
    }
}
