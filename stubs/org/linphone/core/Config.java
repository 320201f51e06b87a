// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): the core's settings, kept by section and key.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are only stored and change nothing in this core, unlike the SDK.
 */
public final class Config {
    final Map<String, Object> values = new HashMap<>();

    public void setInt(String section, String key, int value) {
        values.put(section + "/" + key, value);
    }

    public void setString(String section, String key, String value) {
        values.put(section + "/" + key, value);
    }
}
