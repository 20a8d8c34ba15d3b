/*
 * Stand-in for the Flutter engine's platform-view factory (the engine can't be had here): makes the
 * platform view for a view id when the Dart side creates a view of the factory's type.
 */
package io.flutter.plugin.platform;

import android.content.Context;

public interface PlatformViewFactory {
    PlatformView create(Context context, int viewId, Object args);
}
