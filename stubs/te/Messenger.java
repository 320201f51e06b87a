// Stand-in for the Flutter engine's side of the channels: it delivers what a Flutter app's Dart
// code sends, method calls by channel name and the listening and cancelling of event streams.
package te;

import java.util.HashMap;
import java.util.Map;

public final class Messenger {
    private final Map<String, j_2.c_2> methodCallHandlers = new HashMap<>();
    private final Map<String, c_2.d_2> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, j_2.c_2 handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, c_2.d_2 handler) {
        streamHandlers.put(channel, handler);
    }

    /**
     * Sends a method call to the channel's handler. With no handler it answers notImplemented; a
     * RuntimeException from the handler is answered as an error with code "error", as Flutter's
     * channel does.
     */
    public void invokeMethod(String channel, String method, Map<String, Object> arguments, j_2.d_2 result) {
        j_2.c_2 handler = methodCallHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new i_2(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    public void listen(String channel, Object arguments, c_2.b_2 events) {
        streamHandlers.get(channel).a(arguments, events);
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).b(arguments);
    }
}
