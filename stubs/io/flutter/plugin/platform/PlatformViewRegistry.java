// Stand-in for the Flutter embedding API (io.flutter.plugin.platform.PlatformViewRegistry); the host looks factories up by type.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.put(viewTypeId, factory) == null;
    }

    /** Host side: the factory registered for this view type, or null. */
    public PlatformViewFactory getViewFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
