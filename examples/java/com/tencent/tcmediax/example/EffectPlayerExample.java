/*
 * Runs under Robolectric on the JVM. It sets up an Activity, turns on logging, requests the
 * licence, then preloads and plays the same file with one default config. The preload result is
 * printed on one line, and items and append flatten its mix items. Playback callbacks print as
 * they arrive, and the main looper is idled before the view is destroyed.
 */
package com.tencent.tcmediax.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.tcmediax.api.TCMediaXBase;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;
import com.tencent.tcmediax.tceffectplayer.api.TCEffectConfig;
import com.tencent.tcmediax.tceffectplayer.api.data.TCEffectAnimInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for the library: enables the log, sets a licence (-DlicenseUrl, -DlicenseKey),
 * preloads the animation given as -Dfile, then plays it in a TCEffectAnimView inside an Activity,
 * printing what comes back.
 * Run: mvn -B -q test -Pexamples -Dtest=EffectPlayerExample -Dfile=/path/to/anim.mp4
 *      -DlicenseUrl=https://example.com/licence -DlicenseKey=key
 */
@RunWith(RobolectricTestRunner.class)
public class EffectPlayerExample {

    @Test
    public void run() {
        String file = System.getProperty("file");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TCMediaXBase.getInstance().setLogEnable(activity, true);
        // The licence result arrives only through this callback, which just prints it; nothing
        // below waits for it.
        TCMediaXBase.getInstance().setLicense(activity, System.getProperty("licenseUrl"),
                System.getProperty("licenseKey"), (result, message) -> System.out.println("licence " + result + " " + message));

        TCEffectConfig config = new TCEffectConfig.Builder().build();
        // A null result is printed, and play is still attempted below.
        TCEffectAnimInfo info = TCEffectAnimView.preloadTCAnimInfo(file, config);
        if (info == null) {
            System.out.println("preload null");
        } else {
            // A null mixInfo prints as "none"; otherwise items lists every text item before every
            // image item.
            System.out.println("preload type=" + info.type + " duration=" + info.duration + "ms size=" + info.width + "x"
                    + info.height + " mix=" + (info.mixInfo == null ? "none" : items(info.mixInfo)));
        }

        TCEffectAnimView view = new TCEffectAnimView(activity);
        activity.setContentView(view);
        view.setConfig(config);
        view.setPlayListener(new TCEffectAnimView.IAnimPlayListener() {
            @Override
            public void onPlayStart() {
                System.out.println("onPlayStart");
            }

            @Override
            public void onPlayEvent(int event, Bundle param) {
                System.out.println("onPlayEvent " + event + " " + param);
            }

            @Override
            public void onPlayEnd() {
                System.out.println("onPlayEnd");
            }

            @Override
            public void onPlayError(int errorCode) {
                System.out.println("onPlayError " + errorCode);
            }
        });
        System.out.println("startPlay " + view.startPlay(file));
        // Under Robolectric's paused main looper, tasks posted to the main thread run only when it
        // is idled; this runs those that fall due within one simulated second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Destroyed only after idling, so the play started above has had its second to report.
        view.onDestroy();
    }

    /**
     * Returns the text items, then the image items, each as a space-led entry; e.g. one text item
     * with id t1, tag name and text Bob gives  text[t1 name "Bob"].
     */
    private static String items(TCEffectAnimInfo.MixInfo mixInfo) {
        StringBuilder text = new StringBuilder();
        append(text, "text", mixInfo.textMixItemList);
        append(text, "image", mixInfo.imageMixItemList);
        return text.toString();
    }

    private static void append(StringBuilder text, String kind, java.util.List<TCEffectAnimInfo.MixInfo.MixItem> items) {
        // A null list, meaning no source of that kind, adds nothing.
        if (items != null) {
            for (TCEffectAnimInfo.MixInfo.MixItem item : items) {
                text.append(' ').append(kind).append('[').append(item.id).append(' ').append(item.tag).append(" \"")
                        .append(item.text).append("\"]");
            }
        }
    }
}
