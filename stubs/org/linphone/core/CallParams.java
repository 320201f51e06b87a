// Stand-in for the Linphone SDK (a native SIP and media engine, not rebuilt here): the params of a call to place.
package org.linphone.core;

public final class CallParams {
    MediaEncryption mediaEncryption = MediaEncryption.None;

    public void setMediaEncryption(MediaEncryption mediaEncryption) {
        this.mediaEncryption = mediaEncryption;
    }
}
