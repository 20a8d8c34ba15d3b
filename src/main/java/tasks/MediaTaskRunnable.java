package tasks;

import com.tencent.tcmediax.tceffectplayer.mediaplayer.a_2;

public final class MediaTaskRunnable implements Runnable {

    public final int type;

    public final a_2 target;

    public MediaTaskRunnable(a_2 target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Values 0 to 3 each call their own method; 4 and anything else call e.
        switch (type) {
            case 0:
                a_2.j(target);
                return;
            case 1:
                a_2.h(target);
                return;
            case 2:
                a_2.f(target);
                return;
            case 3:
                a_2.d(target);
                return;
            default:
                a_2.e(target);
        }
    }
}
