// Stand-in for the Flutter embedding API (io.flutter.plugin.common.BinaryMessenger): routes calls, as objects, between the host and the plugin.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> pluginHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> hostHandlers = new HashMap<>();

    /** Plugin side: what answers the host's calls on this channel (null removes it). */
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        pluginHandlers.put(channel, handler);
    }

    /** Host side: what the host listens with on this channel. */
    public void setHostHandler(String channel, MethodChannel.MethodCallHandler handler) {
        hostHandlers.put(channel, handler);
    }

    /** Host to plugin; result (may be null) gets the plugin's answer. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(pluginHandlers.get(channel), call, result);
    }

    /** Plugin to host. */
    public void sendToHost(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(hostHandlers.get(channel), call, result);
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        if (handler != null) {
            handler.onMethodCall(call, result);
        } else if (result != null) {
            result.notImplemented();
        }
    }
}
