// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): a listener on one account's registration.
package org.linphone.core;

public interface AccountListener {
    void onRegistrationStateChanged(Account account, RegistrationState state, String message);
}
