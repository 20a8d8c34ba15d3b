/*
 * Stand-in for the Flutter engine's platform view (the engine can't be had here): the Android view
 * shown for one Dart-side view, and its disposal when the Dart side drops it.
 */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
