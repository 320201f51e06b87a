// Stand-in for Flutter's plugin interface and its engine binding (Flutter's embedding is not
// served here): a_2 is the plugin, a_2.b_2 the binding with the application Context and the
// messenger.
package oe;

import android.content.Context;

import te.Messenger;

public interface a_2 {
    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);

    final class b_2 {
        private final Context applicationContext;
        private final Messenger messenger;

        public b_2(Context applicationContext, Messenger messenger) {
            this.applicationContext = applicationContext;
            this.messenger = messenger;
        }

        public Context a() {
            return applicationContext;
        }

        public Messenger b() {
            return messenger;
        }
    }
}
