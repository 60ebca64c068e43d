// Stand-in for the Flutter embedding API (io.flutter.plugin.common.EventChannel): a host "listen"/"cancel" call opens/closes the stream.
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, result) -> {
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, event -> messenger.sendToHost(name, new MethodCall("event", event), null));
            } else {
                handler.onCancel(call.arguments);
            }
            if (result != null) {
                result.success(null);
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Has only success here, while Flutter's EventSink also has error and endOfStream.
     */
    public interface EventSink {
        void success(Object event);
    }
}
