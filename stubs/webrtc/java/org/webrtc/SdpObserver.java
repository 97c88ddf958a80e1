// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

/** Results of createOffer/createAnswer and setLocalDescription/setRemoteDescription. */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
