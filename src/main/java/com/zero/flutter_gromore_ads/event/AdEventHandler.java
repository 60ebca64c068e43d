package com.zero.flutter_gromore_ads.event;

import io.flutter.plugin.common.EventChannel;

/**
 * The event channel's stream handler: events go to Dart as maps while Dart listens, and are
 * dropped otherwise.
 */
public class AdEventHandler implements EventChannel.StreamHandler {
    private static AdEventHandler _instance;
    private EventChannel.EventSink eventSink;

    public static synchronized AdEventHandler getInstance() {
        if (_instance == null) {
            _instance = new AdEventHandler();
        }
        return _instance;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    public void sendEvent(AdEvent event) {
        if (eventSink != null) {
            eventSink.success(event.toMap());
        }
    }
}
