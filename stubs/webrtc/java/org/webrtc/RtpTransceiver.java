// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

/** One negotiated m-section: its mid and media kind. */
public class RtpTransceiver {
    private final String mid;
    private final String kind;

    RtpTransceiver(String mid, String kind) {
        this.mid = mid;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "RtpTransceiver(" + kind + ", mid " + mid + ")";
    }
}
