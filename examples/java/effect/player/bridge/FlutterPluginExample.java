package effect.player.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import messages.ConfigData;
import messages.StandardCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plays the Flutter engine's part for the plugin: attaches it, creates view 1 through its factory,
 * listens on the view's event channels and calls getSdkVersion, setConfig and startPlay (on the
 * file given as -Dfile) as the Dart side would, printing each reply and each event.
 * Run: mvn -B -q test -Pexamples -Dtest=FlutterPluginExample -Dfile=/path/to/anim.mp4
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPluginExample {
    private static final String API = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewApi.";
    private static final String EVENT = "dev.flutter.pigeon.flutter_effect_player.FTCEffectAnimViewFlutterEvent.";

    @Test
    public void run() {
        BinaryMessenger messenger = new BinaryMessenger();
        PlatformViewRegistry registry = new PlatformViewRegistry();
        new FlutterEffectPlayerPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger, registry));
        PlatformView view = registry.getFactory(FlutterEffectPlayerPlugin.VIEW_TYPE)
                .create(RuntimeEnvironment.getApplication(), 1, null);

        for (String event : List.of("onPlayStart", "onPlayEnd", "onPlayEvent", "onPlayError", "onResClick", "fetchImage", "fetchText")) {
            new BasicMessageChannel(messenger, EVENT + event + ".1", StandardCodec.INSTANCE, null).setMessageHandler((message, reply) -> {
                System.out.println("event " + event + " " + message);
                // The Dart side answers [] for an event, [value] for a fetch (here nothing).
                reply.reply(event.startsWith("fetch") ? Collections.singletonList(null) : new ArrayList<>());
            });
        }

        ConfigData config = new ConfigData();
        config.codecType = 0L;
        config.animType = 0L;
        config.freezeFrame = 1L;
        config.extendParams = Map.of("enableProgressCallback", true);
        call(messenger, "getSdkVersion", null);
        call(messenger, "setConfig", List.of(config));
        call(messenger, "startPlay", List.of(System.getProperty("file")));
        shadowOf(Looper.getMainLooper()).idle();
        call(messenger, "isPlaying", null);
        view.dispose();
    }

    private static void call(BinaryMessenger messenger, String method, Object args) {
        new BasicMessageChannel(messenger, API + method + ".1", StandardCodec.INSTANCE, null).send(args, reply -> System.out.println("reply " + method + " " + reply));
    }
}
