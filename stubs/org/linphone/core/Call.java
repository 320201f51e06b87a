// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): a call placed by the core.
package org.linphone.core;

import android.util.Log;

public final class Call {
    final Address remoteAddress;
    final MediaEncryption mediaEncryption;
    private final Core core;
    private AudioDevice outputAudioDevice;

    Call(Core core, Address remoteAddress, MediaEncryption mediaEncryption, AudioDevice outputAudioDevice) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.mediaEncryption = mediaEncryption;
        this.outputAudioDevice = outputAudioDevice;
    }

    public AudioDevice getOutputAudioDevice() {
        return outputAudioDevice;
    }

    public void setOutputAudioDevice(AudioDevice device) {
        outputAudioDevice = device;
        Log.i(Core.TAG, "Call to " + remoteAddress + ": output on " + device.getType());
    }

    /** Returns 0 once the call has ended, or -1 on a call that had already ended. */
    public int terminate() {
        return core.terminate(this);
    }

    /**
     * The SDK's Call.State also has Connected, StreamsRunning, Error and others.
     */
    public enum State {
        OutgoingInit, OutgoingProgress, OutgoingRinging, End, Released
    }
}
