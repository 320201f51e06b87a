// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): an account's registration state.
package org.linphone.core;

public enum RegistrationState {
    /**
     * The SDK also has Cleared and Refreshing.
     */
    None, Progress, Ok, Failed
}
