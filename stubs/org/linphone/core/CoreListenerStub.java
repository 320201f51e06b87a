// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): a core listener whose callbacks do nothing until overridden.
package org.linphone.core;

/**
 * The SDK's listener has many more callbacks; only these two fire here.
 */
public class CoreListenerStub {
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
