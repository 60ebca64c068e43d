// Stand-in for the Flutter embedding API (io.flutter.plugin.platform.PlatformView).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
