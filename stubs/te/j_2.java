// Stand-in for Flutter's method channel: j_2.c_2 is the call handler, j_2.d_2 the result.
package te;

public final class j_2 {
    private final Messenger messenger;
    private final String name;

    public j_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the channel's handler on the messenger; null removes it. */
    public void e(c_2 handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    public interface c_2 {
        void onMethodCall(i_2 call, d_2 result);
    }

    public interface d_2 {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
