package app.player.helpers;

import com.tencent.tcmediax.tceffectplayer.player.o_2;

public final class PlayerActionRunnable implements Runnable {

    public final int type;

    public final o_2.b target;

    public PlayerActionRunnable(o_2.b target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 calls f and 1 calls h; any other value falls through to b, so no type is rejected.
        switch (type) {
            case 0:
                o_2.b.f(target);
                return;
            case 1:
                o_2.b.h(target);
                return;
            default:
                o_2.b.b(target);
        }
    }
}
