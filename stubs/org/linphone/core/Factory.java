// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): makes cores, credentials and addresses.
package org.linphone.core;

import android.content.Context;

public final class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    /** A new core, not started. */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    public AuthInfo createAuthInfo(String username, String userid, String password, String ha1, String realm, String domain, String algorithm) {
        return new AuthInfo(username, userid, password, ha1, realm, domain, algorithm);
    }

    /** Parses sip:user@host or sip:host; null for anything else, an empty host or user among it. */
    public Address createAddress(String text) {
        if (!text.startsWith("sip:")) {
            return null;
        }
        String rest = text.substring("sip:".length());
        int at = rest.indexOf('@');
        String user = at < 0 ? null : rest.substring(0, at);
        String host = rest.substring(at + 1);
        return host.isEmpty() || "".equals(user) ? null : new Address(user, host);
    }
}
