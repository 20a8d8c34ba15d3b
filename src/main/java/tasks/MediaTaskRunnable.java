/*
 * Lets one playback command on an AdvMPPlayer be queued as a Runnable: the constructor fixes the
 * player and a type code, and run hands the player to the static AdvMPPlayer dispatch method that
 * the code selects.
 */
package tasks;

import com.tencent.tcmediax.tceffectplayer.mediaplayer.AdvMPPlayer;

public final class MediaTaskRunnable implements Runnable {

    public final int type;

    public final AdvMPPlayer target;

    public MediaTaskRunnable(AdvMPPlayer target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // 0 start, 1 loop start, 2 resume, 3 stop; 4 and anything else pause.
        switch (type) {
            case 0:
                AdvMPPlayer.dispatchStart(target);
                // Each case returns, so control never falls through into the default pause call.
                return;
            case 1:
                AdvMPPlayer.dispatchLoopStart(target);
                return;
            case 2:
                AdvMPPlayer.dispatchResume(target);
                return;
            case 3:
                AdvMPPlayer.dispatchStop(target);
                return;
            default:
                AdvMPPlayer.dispatchPause(target);
        }
    }
}
