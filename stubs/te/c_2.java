// Stand-in for Flutter's event channel: c_2.d_2 is the stream handler, c_2.b_2 the event sink.
package te;

public final class c_2 {
    private final Messenger messenger;
    private final String name;

    public c_2(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void d(d_2 handler) {
        messenger.setStreamHandler(name, handler);
    }

    public interface d_2 {
        /** On listen. */
        void a(Object arguments, b_2 events);

        /** On cancel. */
        void b(Object arguments);
    }

    public interface b_2 {
        void success(Object event);
    }
}
