package app.player.helpers;

import com.tencent.tcmediax.tceffectplayer.player.s_2;

public final class PlayerTaskRunnable implements Runnable {

    public final int type;

    public final s_2.e target;

    public PlayerTaskRunnable(s_2.e target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only 0 calls b; any other value, negatives included, calls a.
        switch (type) {
            case 0:
                s_2.e.b(target);
                return;
            default:
                s_2.e.a(target);
        }
    }
}
