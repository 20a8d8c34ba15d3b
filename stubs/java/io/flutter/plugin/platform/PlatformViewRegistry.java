/*
 * Stand-in for the Flutter engine's platform-view registry (the engine can't be had here): plugins
 * register a factory per view type; the engine looks the factory up (getFactory) when the Dart side
 * creates a view of that type.
 */
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False when the type already has a factory (which stays). */
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
