// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): an account's settings.
package org.linphone.core;

public final class AccountParams {
    Address identityAddress;
    Address serverAddress;
    boolean registerEnabled;
    boolean outboundProxyEnabled;

    public void setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
    }

    public void setServerAddress(Address serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setRegisterEnabled(boolean registerEnabled) {
        this.registerEnabled = registerEnabled;
    }

    public void setOutboundProxyEnabled(boolean outboundProxyEnabled) {
        this.outboundProxyEnabled = outboundProxyEnabled;
    }
}
