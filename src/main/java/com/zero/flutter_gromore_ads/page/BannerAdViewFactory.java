/*
 * Builds one banner platform view per Flutter view id. Each view gets the shared plugin delegate,
 * so it can reach the current activity and the engine binding.
 */
package com.zero.flutter_gromore_ads.page;

import android.content.Context;

import com.zero.flutter_gromore_ads.PluginDelegate;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Creates the preloaded banner platform view from Flutter's creation params.
 */
public class BannerAdViewFactory extends PlatformViewFactory {
    private final PluginDelegate pluginDelegate;

    public BannerAdViewFactory(PluginDelegate pluginDelegate) {
        this.pluginDelegate = pluginDelegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        // Flutter hands over the creation params as an untyped object, and they are cast to a
        // string-keyed map without checking.
        return new PreLoadBannerAdView(context, viewId, (Map<String, Object>) args, pluginDelegate);
    }
}
