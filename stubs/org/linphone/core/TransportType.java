// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): SIP transports.
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls, Dtls
}
