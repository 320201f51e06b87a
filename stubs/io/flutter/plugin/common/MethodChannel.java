// Stand-in for Flutter's method channel, with its call handler and result.
package io.flutter.plugin.common;

/**
 * This one only receives calls, while Flutter's MethodChannel can also invoke methods on the Dart
 * side.
 */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the channel's handler on the messenger; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
