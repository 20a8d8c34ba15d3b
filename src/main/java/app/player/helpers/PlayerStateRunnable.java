package app.player.helpers;

import com.tencent.tcmediax.tceffectplayer.player.p_2;

public final class PlayerStateRunnable implements Runnable {

    public final int type;

    public final p_2.c target;

    public PlayerStateRunnable(p_2.c target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 calls e and 1 calls b; every other type value, negatives included, calls c.
        switch (type) {
            case 0:
                p_2.c.e(target);
                return;
            case 1:
                p_2.c.b(target);
                return;
            default:
                p_2.c.c(target);
        }
    }
}
