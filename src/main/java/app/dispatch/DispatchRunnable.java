package app.dispatch;

import android.widget.Toast;

import androidx.lifecycle.f_2;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.player.e_2;
import com.tencent.tcmediax.tceffectplayer.player.p_2;
import com.tencent.tcmediax.tceffectplayer.player.s_2;
import com.tencent.tcmediax.tceffectplayer.decode.c_2;

import channel.ChannelHolder;

import startup.InitTask;

import t0.h_2;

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
            case 0: TCEffectAnimView.b((TCEffectAnimView) target); break;
            case 1: ((com.tencent.tcmediax.tceffectplayer.l.a_2) target).a(); break;
            case 2: com.tencent.tcmediax.tceffectplayer.g.a_2.a((com.tencent.tcmediax.tceffectplayer.g.a_2) target); break;
            case 3: e_2.a((e_2) target); break;
            case 4: p_2.a((p_2) target); break;
            case 5: s_2.a((s_2) target); break;
            case 6: s_2.b.a((s_2.b) target); break;
            case 7: c_2.e((c_2) target); break;

            // A null owner or jni field throws NullPointerException here.
            case 8: ((InitTask) target).owner.jni.prefetchDefaultFontManager(); break;

            case 9:
                androidx.lifecycle.s_2 tracker = (androidx.lifecycle.s_2) target;
                h_2.e("this$0", tracker);
                // Setting c here lets the ON_STOP check below pass in the same run when a is also
                // 0.
                if (tracker.b == 0) {
                    tracker.c = true;
                    tracker.f.c(f_2.ON_PAUSE);
                }
                if (tracker.a == 0 && tracker.c) {
                    tracker.f.c(f_2.ON_STOP);
                    tracker.d = true;
                }
                break;

            case 10:
                Toast toast = (Toast) ((ChannelHolder) target).value;
                // A holder whose value is null is skipped without showing anything.
                if (toast != null) toast.show();
                break;

            // Any type outside 0 to 10 lands here.
            default:
                ((io.flutter.plugin.platform.p_2) target).h(false);
                break;
        }
    }
}
