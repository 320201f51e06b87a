// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): a SIP address, sip:user@host or sip:host.
package org.linphone.core;

public final class Address {
    final String user;
    final String host;
    private int port;
    private TransportType transport;

    Address(String user, String host) {
        this.user = user;
        this.host = host;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "sip:" + (user == null ? "" : user + "@") + host + (port > 0 ? ":" + port : "")
                + (transport == null ? "" : ";transport=" + transport);
    }
}
