package app.player.helpers;

import com.tencent.tcmediax.tceffectplayer.player.o_2;

public final class OutputRunnable implements Runnable {

    public final int type;

    public final o_2 target;

    public OutputRunnable(o_2 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 calls b; every other value, negatives included, calls a.
        switch (type) {
            case 0:
                o_2.b(target);
                return;
            default:
                o_2.a(target);
        }
    }
}
