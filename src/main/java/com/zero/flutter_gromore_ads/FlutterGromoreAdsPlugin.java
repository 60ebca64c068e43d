/*
 * Wires the plugin into a Flutter engine. On engine attach it creates one PluginDelegate, which
 * serves both the method channel and the preloaded-banner view factory, and points the event
 * channel at the shared AdEventHandler. The activity callbacks only set or clear the delegate's
 * activity field, so method calls and banner views made while no activity is attached see it as
 * null. A configuration change clears the activity and then sets it again when the activity
 * reattaches.
 */
package com.zero.flutter_gromore_ads;

import com.zero.flutter_gromore_ads.event.AdEventHandler;
import com.zero.flutter_gromore_ads.page.BannerAdViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plugin entry: the method channel goes to PluginDelegate, the event channel to AdEventHandler,
 * and the preloaded banner is a platform view type.
 */
public class FlutterGromoreAdsPlugin implements FlutterPlugin, ActivityAware {
    private MethodChannel channel;
    private EventChannel eventChannel;
    private PluginDelegate delegate;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // Created first because the method channel handler and the banner view factory below both
        // take this same instance.
        delegate = new PluginDelegate(binding);
        channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_gromore_ads");
        channel.setMethodCallHandler(delegate);
        eventChannel = new EventChannel(binding.getBinaryMessenger(), "flutter_gromore_ads_event");
        // The handler is a process-wide singleton, so every ad page's events go to whichever
        // listener subscribed last.
        eventChannel.setStreamHandler(AdEventHandler.getInstance());
        binding.getPlatformViewRegistry().registerViewFactory("flutter_gromore_ads_banner_preload", new BannerAdViewFactory(delegate));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        delegate.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        delegate.activity = null;
    }
}
