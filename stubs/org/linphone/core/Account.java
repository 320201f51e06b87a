// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): a SIP account and its registration state.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public final class Account {
    final AccountParams params;
    final List<AccountListener> listeners = new ArrayList<>();
    RegistrationState state = RegistrationState.None;

    Account(AccountParams params) {
        this.params = params;
    }

    public void addListener(AccountListener listener) {
        listeners.add(listener);
    }
}
