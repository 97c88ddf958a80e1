// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

/** One ICE candidate ("candidate:..." line) of the m-section named by sdpMid / sdpMLineIndex. */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }

    @Override
    public String toString() {
        return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
    }
}
