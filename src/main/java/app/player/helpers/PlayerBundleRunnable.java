package app.player.helpers;

import android.os.Bundle;

import com.tencent.tcmediax.tceffectplayer.player.o_2;

public final class PlayerBundleRunnable implements Runnable {

    public final int type;

    public final o_2.b target;

    public final Bundle bundle;

    public PlayerBundleRunnable(o_2.b target, Bundle bundle, int type) {
        this.type = type;
        this.target = target;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        // The bundle goes on unchanged either way; 0 calls d, any other value calls e.
        switch (type) {
            case 0:
                o_2.b.d(target, bundle);
                return;
            default:
                o_2.b.e(target, bundle);
        }
    }
}
