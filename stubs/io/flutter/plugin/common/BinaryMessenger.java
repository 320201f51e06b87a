// Stand-in for the Flutter engine's side of the channels: it delivers what a Flutter app's Dart
// code sends, method calls by channel name and the listening and cancelling of event streams.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls and events pass here as plain objects and are answered synchronously. With Flutter's
 * messenger they travel as encoded bytes, and the Dart side gets the answer later as a Future.
 */
public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /**
     * Sends a method call to the channel's handler. With no handler it answers notImplemented; a
     * RuntimeException from the handler is answered as an error with code "error", as Flutter's
     * channel does.
     */
    public void invokeMethod(String channel, String method, Map<String, Object> arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        streamHandlers.get(channel).onListen(arguments, events);
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
