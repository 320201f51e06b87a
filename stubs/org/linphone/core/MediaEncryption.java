// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): a call's media encryption.
package org.linphone.core;

public enum MediaEncryption {
    /**
     * The SDK also has SRTP and DTLS.
     */
    None, ZRTP
}
