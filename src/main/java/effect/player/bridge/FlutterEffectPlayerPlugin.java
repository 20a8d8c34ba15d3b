package effect.player.bridge;

import android.view.View;

import com.tencent.tcmediax.tceffectplayer.api.TCEffectAnimView;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

/**
 * The plugin's entry, called by the Flutter engine when it attaches the plugin. It registers the
 * platform-view type VIEW_TYPE, whose factory makes, for each view id, a TCEffectAnimView and its
 * AnimViewHandler (the view's FTCEffectAnimViewApi channels and events, named with ".<viewId>");
 * disposing the platform view destroys the view (onDestroy).
 */
public final class FlutterEffectPlayerPlugin implements FlutterPlugin {
    public static final String VIEW_TYPE = "flutter_effect_player/anim_view";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, (context, viewId, args) -> {
            TCEffectAnimView view = new TCEffectAnimView(context);
            new AnimViewHandler(viewId, messenger, view);
            return new PlatformView() {
                @Override
                public View getView() {
                    return view;
                }

                @Override
                public void dispose() {
                    view.onDestroy();
                }
            };
        });
    }
}
