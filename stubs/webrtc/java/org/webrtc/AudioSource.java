// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

/** The microphone as a source of audio tracks (the stand-in captures nothing). */
public class AudioSource {
    /** Nothing is captured, so there is nothing to free. */
    public void dispose() {
    }
}
