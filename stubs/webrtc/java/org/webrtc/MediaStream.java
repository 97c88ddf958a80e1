// Stand-in for the WebRTC Android library (org.webrtc), which no registry here serves: the few types
// ui/intercom/call uses, with no audio engine and no network (see PeerConnection).
package org.webrtc;

/** A set of remote tracks (the stand-in announces none). */
public class MediaStream {
}
