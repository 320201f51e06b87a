// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): one of the phone's audio devices.
package org.linphone.core;

public final class AudioDevice {
    private final Type type;

    AudioDevice(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * The SDK's Type also has Bluetooth, Headset and more.
     */
    public enum Type {
        Earpiece, Speaker
    }
}
