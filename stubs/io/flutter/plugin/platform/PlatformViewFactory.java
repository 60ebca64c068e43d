// Stand-in for the Flutter embedding API (io.flutter.plugin.platform.PlatformViewFactory); creation args come as objects, no codec.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
